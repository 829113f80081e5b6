/*
 * Holds the SDK state for this process in one static instance: app info from init, the game's
 * callbacks, the current login and the legal-terms state. EASdkPlatform and the login screens
 * share it through getInstance. clearLoginInfo empties only the login part.
 */
package com.tortatix.easdk_lib;

import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.bean.PrivacyStateBean;
import com.tortatix.easdk_lib.ui.FragmentLegalTerms;

/**
 * The SDK's state for this process: the game's callbacks, the current login and the legal terms.
 */
public final class SdkManager {

    private static final SdkManager INSTANCE = new SdkManager();

    /**
     * Set by initEASdk; 0 until then.
     */
    private int appId;

    private String appKey;

    private IEASdkAPICallback.ISdkLoginCallback loginCallback;

    private IEASdkAPICallback.ISdkLogoutCallback logoutCallback;

    private CommonLoginBean commonLoginBean;

    /**
     * Non-null only after a login in this run; getLoginStatus and currentPlayer rely on that.
     */
    private PlayerLoginResultBean playerLoginResult;

    private String loginType;

    private PrivacyStateBean privacyState;

    private boolean privacyRead;

    /**
     * Read through isSkipLegalTerms; it starts false.
     */
    private boolean skipLegalTerms;

    /**
     * The step waiting for the terms; onPrivacyChecked runs it at most once.
     */
    private FragmentLegalTerms.Callback legalTermsCallback;

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    public void setAppInfo(int appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public int getAppId() {
        return appId;
    }

    public IEASdkAPICallback.ISdkLoginCallback getLoginCallback() {
        return loginCallback;
    }

    public void setLoginCallback(IEASdkAPICallback.ISdkLoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public IEASdkAPICallback.ISdkLogoutCallback getLogoutCallback() {
        return logoutCallback;
    }

    public void setLogoutCallback(IEASdkAPICallback.ISdkLogoutCallback logoutCallback) {
        this.logoutCallback = logoutCallback;
    }

    public CommonLoginBean getCommonLoginBean() {
        return commonLoginBean;
    }

    public void setCommonLoginBean(CommonLoginBean commonLoginBean) {
        this.commonLoginBean = commonLoginBean;
    }

    public PlayerLoginResultBean getPlayerLoginResult() {
        return playerLoginResult;
    }

    public void setPlayerLoginResult(PlayerLoginResultBean playerLoginResult) {
        this.playerLoginResult = playerLoginResult;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public PrivacyStateBean getPrivacyState() {
        return privacyState;
    }

    public void setPrivacyState(PrivacyStateBean privacyState) {
        this.privacyState = privacyState;
    }

    public void setPrivacyRead(boolean privacyRead) {
        this.privacyRead = privacyRead;
    }

    public boolean isSkipLegalTerms() {
        return skipLegalTerms;
    }

    public void setSkipLegalTerms(boolean skipLegalTerms) {
        this.skipLegalTerms = skipLegalTerms;
    }

    public void setLegalTermsCallback(FragmentLegalTerms.Callback legalTermsCallback) {
        this.legalTermsCallback = legalTermsCallback;
    }

    /**
     * The legal terms are settled: the login that waited for them goes on, once.
     */
    public void onPrivacyChecked() {
        FragmentLegalTerms.Callback callback = legalTermsCallback;
        // Cleared before the call, so a callback that registers a new one keeps it and a second
        // onPrivacyChecked runs nothing.
        legalTermsCallback = null;
        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * Callbacks, app info and privacy state stay; only the login fields are cleared.
     */
    public void clearLoginInfo() {
        commonLoginBean = null;
        playerLoginResult = null;
        loginType = null;
    }
}
