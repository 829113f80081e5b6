/*
 * One player entry inside a login answer's player list.
 */
package com.tortatix.easdk_lib.bean;

/**
 * One player of an account.
 */
public class PlayerBean {

    private String playerId;

    /**
     * Kept as a string flag, not a boolean.
     */
    private String isNewUser;

    public String getPlayerId() {
        return playerId;
    }

    public String getIsNewUser() {
        return isNewUser;
    }
}
