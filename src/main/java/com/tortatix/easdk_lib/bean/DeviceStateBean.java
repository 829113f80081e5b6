/*
 * Answer of the quick login request that PhoneApi.getDeviceState sends with a token.
 */
package com.tortatix.easdk_lib.bean;

/**
 * The player last logged in on this device; empty for a new device.
 */
public class DeviceStateBean {

    private String playerId;

    public String getPlayerId() {
        return playerId;
    }
}
