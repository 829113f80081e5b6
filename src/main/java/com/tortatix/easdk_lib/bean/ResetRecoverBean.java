package com.tortatix.easdk_lib.bean;

/**
 * Answer of user/updateRecoverCode; no job of this SDK reads it.
 */
public class ResetRecoverBean {
}
