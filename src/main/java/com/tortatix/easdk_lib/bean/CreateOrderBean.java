/*
 * Carries the order id the server assigns when PhoneApi.initGoogleOrder creates an order.
 */
package com.tortatix.easdk_lib.bean;

public class CreateOrderBean {

    private String orderId;

    public String getOrderId() {
        return orderId;
    }
}
