/*
 * One entry of the server's location list, with both fields kept as text.
 */
package com.tortatix.easdk_lib.bean;

/**
 * A phone prefix: the place name and its number.
 */
public class LocationBean {

    private String name;

    private String num;

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }
}
