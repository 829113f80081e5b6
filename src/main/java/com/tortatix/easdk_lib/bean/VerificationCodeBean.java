package com.tortatix.easdk_lib.bean;

/**
 * Answer to a verification code request; the code itself goes to the phone, so the answer carries
 * nothing that the client reads.
 */
public class VerificationCodeBean {
}
