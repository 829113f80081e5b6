/*
 * Holds an account login answer from the guest, phone or token login in PhoneApi, and finds one
 * player of that account by id.
 */
package com.tortatix.easdk_lib.bean;

import java.util.List;

/**
 * An account's login: its token, how it logged in and its players. Cached, encrypted, on the device.
 */
public class CommonLoginBean {

    private String token;

    private String loginType;

    private String loginId;

    /**
     * Null when the answer carries no player list.
     */
    private List<PlayerBean> playerList;

    private String lastLoginPlayerId;

    public String getToken() {
        return token;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getLoginId() {
        return loginId;
    }

    public List<PlayerBean> getPlayerList() {
        return playerList;
    }

    public void setLastLoginPlayerId(String lastLoginPlayerId) {
        this.lastLoginPlayerId = lastLoginPlayerId;
    }

    /**
     * Scans playerList in order and returns the first player whose id equals playerId. Returns
     * null when the list is null or nothing matches.
     */
    public PlayerBean getPlayerById(String playerId) {
        if (playerList != null) {
            for (PlayerBean player : playerList) {
                if (player.getPlayerId().equals(playerId)) {
                    return player;
                }
            }
        }
        return null;
    }
}
