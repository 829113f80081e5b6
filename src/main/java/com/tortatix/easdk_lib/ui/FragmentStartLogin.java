/*
 * Offers a guest or a phone login. The guest path logs in the device's guest account, then logs in
 * that account's first player and finishes the screen; the phone button moves to
 * FragmentPhoneLogin inside the same activity. When the activity is finishing and SdkManager holds
 * no player login result, onDestroy reports a cancel to the registered login callback.
 */
package com.tortatix.easdk_lib.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_base.ui.view.SdkHeadTitleView;
import com.tortatix.easdk_base.utils.LogUtils;
import com.tortatix.easdk_lib.IEASdkAPICallback;
import com.tortatix.easdk_lib.SdkManager;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.PlayerBean;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.ea.LoginHelper;
import com.tortatix.easdk_lib.net.PhoneApi;
import com.tortatix.easdk_lib.net.observer2.BaseCommonLoginObserver;
import com.tortatix.easdk_lib.net.observer2.BasePlayerLoginObserver;
import com.tortatix.easdk_lib.track.PlayerInfoHelper;
import com.tortatix.easdk_lib.track.TrackHelper;
import com.tortatix.easdk_lib.track.TypeUtils;

/**
 * The first login screen: guest login, or on to phone login. Closing it with no player logged in
 * cancels the login.
 */
public class FragmentStartLogin extends BaseFragment {

    @ViewMapping(str_ID = "ea_start_login_title_view", type = "id")
    private SdkHeadTitleView titleView;

    @ViewMapping(str_ID = "ea_start_login_guest", type = "id")
    private Button guestButton;

    @ViewMapping(str_ID = "ea_start_login_phone", type = "id")
    private Button phoneButton;

    @Override
    protected void initData() {
        // Only logs the state; nothing here depends on it.
        LogUtils.debug("-FragmentStartLogin- login state = " + LoginHelper.getLoginState());
    }

    @Override
    protected View createView(View parent) {
        View root = inflateView("ea_fragment_start_login");
        titleView.setTitleText(ResourceUtils.getString(activity, "ea_lib_start_login_title"));
        guestButton.setOnClickListener(view -> guestLogin());
        // An empty Bundle, so the phone screen gets no arguments.
        phoneButton.setOnClickListener(view -> startFragment(FragmentPhoneLogin.class, new Bundle()));
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        IEASdkAPICallback.ISdkLoginCallback callback = SdkManager.getInstance().getLoginCallback();
        // isFinishing limits this to the activity really closing, not being recreated; all three
        // conditions must hold, so with no callback registered nothing is reported.
        if (activity.isFinishing() && SdkManager.getInstance().getPlayerLoginResult() == null && callback != null) {
            callback.onLoginCancel();
        }
    }

    /**
     * The server keeps one guest account per device, with its player.
     */
    private void guestLogin() {
        PhoneApi.guestLogin(activity).subscribe(new BaseCommonLoginObserver(activity) {
            @Override
            protected String getTag() {
                return FragmentStartLogin.this.toString();
            }

            @Override
            protected void onSuccess(CommonLoginBean data) {
                super.onSuccess(data);
                // Set before the player login starts; "ge" maps to "guest" in tracking.
                SdkManager.getInstance().setLoginType("ge");
                PlayerBean player = data.getPlayerList().get(0);
                // The server marks a new player with the string "1"; only then is the player
                // registered for tracking and the new-player event sent.
                if ("1".equals(player.getIsNewUser())) {
                    PlayerInfoHelper.onNewPlayer(activity, player.getPlayerId(), TypeUtils.toLoginType("ge"));
                    TrackHelper.trackNewPlayer(activity, player.getPlayerId());
                }
                // Login id, type and token come from the account answer, so this second request
                // can only start once that answer has arrived.
                PhoneApi.playerLogin(activity, data.getLoginId(), data.getLoginType(), player.getPlayerId(), data.getToken(), "user")
                        .subscribe(new BasePlayerLoginObserver(activity) {
                            @Override
                            protected String getTag() {
                                return FragmentStartLogin.this.toString();
                            }

                            @Override
                            protected void showLoggedInMessage(PlayerLoginResultBean bean) {
                                super.showLoggedInMessage(bean);
                                LoginHelper.onPlayerLoginSuccess(bean);
                                activity.finish();
                            }
                        });
            }
        });
    }
}
