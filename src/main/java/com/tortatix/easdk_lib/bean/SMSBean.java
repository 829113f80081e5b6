/*
 * Answer of PhoneApi.getSmsTemplate. premium is false when the field is missing.
 */
package com.tortatix.easdk_lib.bean;

/**
 * Answer to a temporary password request: premium when the number already has an account.
 */
public class SMSBean {

    private boolean premium;

    public boolean isPremium() {
        return premium;
    }
}
