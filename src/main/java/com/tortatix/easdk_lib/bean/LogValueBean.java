/*
 * Details of a confirmed purchase, used for purchase tracking and read from a Google order
 * confirmation.
 */
package com.tortatix.easdk_lib.bean;

/**
 * A confirmed purchase; firstConfirm 1 marks the first purchase of the player.
 */
public class LogValueBean {

    /**
     * Kept as text, so it must be parsed before it can serve as a number such as
     * PlayerInfoHelper's double amount.
     */
    private String revenue;

    private String uid;

    private String roleId;

    private String serverId;

    private String currency;

    private String contentId;

    /**
     * Stays 0 when the field is missing.
     */
    private int firstConfirm;

    public String getRevenue() {
        return revenue;
    }

    public String getUid() {
        return uid;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getCurrency() {
        return currency;
    }

    public String getContentId() {
        return contentId;
    }

    public int getFirstConfirm() {
        return firstConfirm;
    }
}
