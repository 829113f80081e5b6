/*
 * Answer of PhoneApi.getPurchaseInfo. paid is false when the field is missing.
 */
package com.tortatix.easdk_lib.bean;

public class PurchaseInfoBean {

    private boolean paid;

    public boolean isPaid() {
        return paid;
    }
}
