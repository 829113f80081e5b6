/*
 * Gives the game one id for the current user, falling back to the device's id when the bean holds
 * no login id.
 */
package com.tortatix.easdk_lib;

import android.content.Context;
import android.text.TextUtils;

import com.tortatix.easdk_lib.utils.DeviceUtils;

/**
 * The current user as the game sees it.
 */
public class UserInfoBean {

    private final String loginId;

    public UserInfoBean(String loginId) {
        this.loginId = loginId;
    }

    /**
     * The account's login id, or this device's id while no account is logged in.
     */
    public String getLoginID(Context context) {
        // A null or zero-length loginId both take the fallback, and only then is the context used.
        return TextUtils.isEmpty(loginId) ? DeviceUtils.getDeviceId(context) : loginId;
    }
}
