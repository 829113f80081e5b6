/*
 * Reports the outcome of a player login. On success it toasts a message chosen by the current
 * login type in SdkManager, followed by the player id, and tracks a login success. On failure it
 * logs the error, toasts for code -1 and tracks a login failure. Both paths treat an empty login
 * type as "ge".
 */
package com.tortatix.easdk_lib.net.observer2;

import android.content.Context;
import android.text.TextUtils;

import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.utils.LogUtils;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_lib.SdkManager;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.net.observer.UiObserver;
import com.tortatix.easdk_lib.track.TrackHelper;
import com.tortatix.easdk_lib.track.TypeUtils;

public abstract class BasePlayerLoginObserver extends UiObserver<PlayerLoginResultBean> {

    protected BasePlayerLoginObserver(Context context) {
        super(context);
    }


    private void logLoginEvent(String info) {
        // An empty or null login type falls back to "ge" before TypeUtils converts it; the info
        // string has the form code:message, for example "500:busy".
        String type = TextUtils.isEmpty(SdkManager.getInstance().getLoginType()) ? "ge" : SdkManager.getInstance().getLoginType();
        TrackHelper.trackLoginFailed(context, TypeUtils.toLoginType(type), info);
    }

    protected void showLoggedInMessage(PlayerLoginResultBean result) {
        String msg;
        String type;
        // 根据当前登录方式选择提示文案，默认guest
        if (TextUtils.isEmpty(SdkManager.getInstance().getLoginType())) {
            msg = ResourceUtils.getString(context, "ea_lib_player_has_loggedin");
            type = "ge";
            ToastManager.getInstance(context).makeCommonToast(msg + " " + result.getPlayerId());
        } else {
            // Each known type picks its own text. For example, "au" selects the phone text and is
            // tracked as "phone", so login type "au" with player id 42 shows the phone text
            // followed by " 42".
            switch (SdkManager.getInstance().getLoginType()) {
                case "fb":
                    msg = ResourceUtils.getString(context, "ea_lib_login_type_change_facebook_text");
                    type = "fb";
                    break;
                case "ge":
                    msg = ResourceUtils.getString(context, "ea_lib_login_type_change_guest_text");
                    type = "ge";
                    break;
                case "google":
                    msg = ResourceUtils.getString(context, "ea_lib_login_type_change_google_text");
                    type = "google";
                    break;
                case "au":
                    msg = ResourceUtils.getString(context, "ea_lib_login_type_change_phone_text");
                    type = "phone";
                    break;
                // Unknown types get the same plain logged-in text and "ge" tracking as an empty
                // type.
                default:
                    msg = ResourceUtils.getString(context, "ea_lib_player_has_loggedin");
                    type = "ge";
            }
            ToastManager.getInstance(context).makeCommonToast(msg + " " + result.getPlayerId());
        }
        // Success is tracked with the raw type string, not passed through TypeUtils as failures
        // are.
        TrackHelper.trackLoginSuccess(context, type, result.getPlayerId());
    }

    @Override
    protected void onSuccess(PlayerLoginResultBean result) {
        showLoggedInMessage(result);
    }

    @Override
    protected void onError(int code, String errorMsg) {
        LogUtils.error("BasePlayerLoginObserver code = " + code + " errorMsg = " + errorMsg);
        if (code == -1) {
            ToastManager.getInstance(context)
                    .makeCommonToast(ResourceUtils.getString(context, "ea_lib_login_net_error_text"));
        }
        logLoginEvent(code + ":" + errorMsg);
    }
}
