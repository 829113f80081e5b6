/*
 * Result of PhoneApi.playerLogin. Its id and token are what the purchase, order, upload and
 * archive calls send.
 */
package com.tortatix.easdk_lib.bean;

/**
 * The player logged in, with the token of that login.
 */
public class PlayerLoginResultBean {

    private String playerId;

    private String token;

    public String getPlayerId() {
        return playerId;
    }

    public String getToken() {
        return token;
    }
}
