/*
 * Answer of PhoneApi.debugKg, read through the kg string.
 */
package com.tortatix.easdk_lib.bean;

/**
 * "1" switches debug logging on.
 */
public class DebugKgBean {

    private String kg;

    public String getKg() {
        return kg;
    }
}
