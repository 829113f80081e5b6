/*
 * Phone-number login screen built on BasePhoneTempFragment, which supplies the form. This class
 * fills in the tracking hooks and the title, and turns requestLogin into a two-stage login. First
 * it calls PhoneApi.phoneLogin with prefix, number and password. If the account has several
 * players it opens FragmentSelectPlayer; with exactly one, it logs that player in directly through
 * PhoneApi.playerLogin.
 */
package com.tortatix.easdk_lib.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.ui.view.SdkHeadTitleView;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_lib.SdkManager;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.PlayerBean;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.ea.LoginHelper;
import com.tortatix.easdk_lib.track.PlayerInfoHelper;
import com.tortatix.easdk_lib.track.TrackHelper;
import com.tortatix.easdk_lib.track.TypeUtils;
import com.tortatix.easdk_lib.net.PhoneApi;
import com.tortatix.easdk_lib.net.observer2.BaseCommonLoginObserver;
import com.tortatix.easdk_lib.net.observer2.BasePlayerLoginObserver;

public class FragmentPhoneLogin extends BasePhoneTempFragment {


    @Override
    protected void onTrackShow(Context context) {
        TrackHelper.trackPhoneLoginShow(context);
    }

    @Override
    protected void onTrackPrefixClick(Context context) {
        TrackHelper.trackPhoneLoginPrefixClick(context);
    }

    @Override
    protected void onTrackGetCode(Context context) {
        TrackHelper.trackPhoneLoginGetCode(context);
    }

    @Override
    protected void onTrackLogin(Context context) {
        TrackHelper.trackPhoneLoginSubmit(context);
    }


    @Override
    protected void initTitleView(SdkHeadTitleView titleView) {
        super.initTitleView(titleView);
        titleView.setTitleText(ResourceUtils.getString(activity, "ea_lib_phone_login_title"));
    }


    @Override
    protected void requestLogin(String phoneNumber, String prefix, String password) {
        requestPhoneLogin(phoneNumber, prefix, password);
    }

    /**
     * Left empty, so this screen adds no behaviour to the change-login-type view.
     */
    @Override
    protected void initChangeLoginType(TextView changeLoginType) {
    }

    /**
     * Login account with login id and player id.
     * @param loginId   Login id.
     * @param loginType Login type.
     * @param playerId  Player id.
     * @param token     Token.
     */
    private void loginWithCredentials(String loginId, String loginType, String playerId, String token) {
        // Uses the same login id, type and token from the phone login with the chosen player id.
        // On success the observer's message runs first, then LoginHelper is told of the login and
        // the activity closes.
        PhoneApi.playerLogin(activity, loginId, loginType, playerId, token, "user")
            .subscribe(new BasePlayerLoginObserver(activity) {

                @Override
                protected String getTag() {
                    return FragmentPhoneLogin.this.toString();
                }

                @Override
                protected void showLoggedInMessage(PlayerLoginResultBean bean) {
                    super.showLoggedInMessage(bean);
                    LoginHelper.onPlayerLoginSuccess(bean);
                    activity.finish();
                }
            });
    }

    /**
     * Login with phone prefix, phone number and password.
     * @param phoneNumber Phone number.
     * @param prefix      Phone prefix.
     * @param password    Password.
     */
    private void requestPhoneLogin(String phoneNumber, String prefix, String password) {

        PhoneApi.phoneLogin(activity, prefix, phoneNumber, "login", password)
            .subscribe(new BaseCommonLoginObserver(activity) {

                @Override
                protected String getTag() {
                    return FragmentPhoneLogin.this.toString();
                }

                @Override
                protected void onSuccess(CommonLoginBean data) {
                    // The superclass handling runs before anything else; the login type is then
                    // set to "au" even if the player list turns out empty.
                    super.onSuccess(data);

                    SdkManager.getInstance().setLoginType("au");

                    // A null or empty player list ends handling here with no player login.
                    if (data.getPlayerList() == null || data.getPlayerList().isEmpty()) {
                        return;
                    }

                    // isPremiumPhone is inherited from the base fragment; when it is set, a
                    // temporary-login hint is shown before continuing.
                    if (isPremiumPhone) {
                        ToastManager.getInstance(getActivity())
                            .makeCommonToast(ResourceUtils.getString(getActivity(), "ea_lib_phone_temp_login_hint"));
                    }

                    if (data.getPlayerList().size() > 1) {
                        // An empty Bundle is enough because FragmentSelectPlayer reads the player
                        // list from SdkManager, not from its arguments.
                        startFragment(FragmentSelectPlayer.class, new Bundle());
                    } else {

                        PlayerBean player = data.getPlayerList().get(0);
                        // "1".equals(...) also treats a null flag as not new. A new player is
                        // recorded and tracked before the player login is sent.
                        if ("1".equals(player.getIsNewUser())) {
                            PlayerInfoHelper.onNewPlayer(activity, player.getPlayerId(), TypeUtils.toLoginType("au"));
                            TrackHelper.trackNewPlayer(context, player.getPlayerId());
                        }

                        loginWithCredentials(data.getLoginId(),
                            data.getLoginType(),
                            player.getPlayerId(),
                            data.getToken());
                    }
                }

                @Override
                protected void onError(int code, String errorMsg) {
                    super.onError(code, errorMsg);
                    // The failure reason is sent as "code:message", so code 500 with message
                    // "timeout" becomes "500:timeout".
                    TrackHelper.trackLoginFailed(context, "phone", code + ":" + errorMsg);
                }
            });
    }
}
