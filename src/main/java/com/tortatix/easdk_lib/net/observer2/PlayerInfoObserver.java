/*
 * Sends the logged-in player's id to the server through PhoneApi and subscribes an observer that
 * ignores both the answer and any error.
 */
package com.tortatix.easdk_lib.net.observer2;

import android.content.Context;

import com.tortatix.easdk_lib.SdkManager;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.net.PhoneApi;
import com.tortatix.easdk_lib.net.observer.UiObserver;

public class PlayerInfoObserver extends UiObserver<Object> {

    /**
     * Does nothing when SdkManager holds no player login result, so it only sends after a player
     * login has stored one.
     */
    public static void sendPlayerInfo(Context context) {
        PlayerLoginResultBean bean = SdkManager.getInstance().getPlayerLoginResult();
        if (bean == null) {
            return;
        }
        PhoneApi.sendPlayerInfo(context, bean.getPlayerId()).subscribe(new PlayerInfoObserver(context));
    }

    public PlayerInfoObserver(Context context) {
        super(context);
    }

    @Override
    protected String getTag() {
        return context.toString();
    }

    @Override
    protected void onError(int code, String errorMsg) {
        // 当前不需要处理错误码
    }

    @Override
    protected void onSuccess(Object data) {
        // 当前不需要处理返回结果
    }

}
