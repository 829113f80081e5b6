/*
 * Drives automatic login at startup and the bookkeeping that follows it. readLoginCache decrypts
 * the cached login bean, and ensureToken takes its token or asks the server for one.
 * fetchDeviceState then asks which player owns this device, and startLogin applies the legal-terms
 * gate. startLoginByDevice and comparePlayer either try a token login or open the login screen
 * with currentState set. After a player login succeeds, onPlayerLoginSuccess stores the result and
 * rewrites the encrypted cache. It then notifies the game and replays unreported server events.
 * Shared state lives in the static currentState field and the SdkManager singleton.
 */
package com.tortatix.easdk_lib.ea;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.tortatix.ad_statistics.AdStatistics;
import com.tortatix.easdk_base.app.ContextHolder;
import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.utils.AsyncHelper;
import com.tortatix.easdk_base.utils.CryptoUtils;
import com.tortatix.easdk_base.utils.DialogUtils;
import com.tortatix.easdk_base.utils.JsonUtils;
import com.tortatix.easdk_base.utils.LogUtils;
import com.tortatix.easdk_base.utils.StringUtils;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_lib.IEASdkAPICallback;
import com.tortatix.easdk_lib.SdkManager;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.DeviceStateBean;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.bean.UserEventGetBean;
import com.tortatix.easdk_lib.cache.CacheHelper;
import com.tortatix.easdk_lib.cache.PreferenceHelper;
import com.tortatix.easdk_lib.net.PhoneApi;
import com.tortatix.easdk_lib.net.observer2.BasePlayerLoginObserver;
import com.tortatix.easdk_lib.net.observer2.PrivacyStateObserver;
import com.tortatix.easdk_lib.net.observer2.SimpleBgObserver;
import com.tortatix.easdk_lib.net.observer.BgObserver;
import com.tortatix.easdk_lib.net.observer.UiObserver;
import com.tortatix.easdk_lib.track.PlayerInfoHelper;
import com.tortatix.easdk_lib.track.TrackHelper;
import com.tortatix.easdk_lib.ui.ActivityLogin;
import com.tortatix.easdk_lib.ui.FragmentLegalTerms;
import com.tortatix.easdk_lib.ui.FragmentStartLogin;
import com.tortatix.easdk_lib.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 登录帮助类
 */
public final class LoginHelper {

    /**
     * Records which branch led to the login screen. init means no server player is known, and
     * error means the server's player is missing from the cache. login means the player matched
     * but token login is off or failed. It is changed only in startLoginByDevice, comparePlayer
     * and the token-login failure callback.
     */
    private static LoginState currentState = LoginState.init;

    public static LoginState getLoginState() {
        return currentState;
    }

    /**
     * 从本地缓存中读取登录信息.
     */
    public static void readLoginCache(final Context context) {
        // Both callbacks below dismiss this dialog before control moves on.
        final Dialog dialog = DialogUtils.showLoading(context);
        CacheHelper.readCache(context, String.class, new AsyncHelper.Callback<String>() {
            @Override
            public void onSuccess(String result) {
                DialogUtils.dismiss(dialog);
                // Decrypts with the same per-device key that saveLoginCache encrypts with. The
                // JSON then becomes a CommonLoginBean, possibly null, which ensureToken checks.
                String decryptJson = CryptoUtils.decrypt(result, DeviceUtils.getCacheKey(context));
                LogUtils.debug("-LoginHelper- read cache success, decryptJson = " + decryptJson);
                ensureToken(context, JsonUtils.fromJson(decryptJson, CommonLoginBean.class));
            }

            @Override
            public void onError(Throwable throwable) {
                DialogUtils.dismiss(dialog);
                LogUtils.debug("-LoginHelper-read cache fail, error = " + throwable.getMessage());
                // A failed read takes the same path as an empty cache: ensureToken with null
                // fetches a fresh token from the server.
                ensureToken(context, null);
            }
        });
    }

    /**
     * get token for request or direct get device info
     */
    private static void ensureToken(final Context context, final CommonLoginBean loginBean) {
        // A non-empty cached token skips the token request. Otherwise the bean returned by
        // PhoneApi.getToken becomes the loginBean passed along.
        if (loginBean != null && !TextUtils.isEmpty(loginBean.getToken())) {
            fetchDeviceState(context, loginBean.getToken(), loginBean);
        } else {
            PhoneApi.getToken(context).subscribe(new BgObserver<CommonLoginBean>() {
                @Override
                protected String getTag() {
                    return context.toString();
                }

                @Override
                protected void onSuccess(CommonLoginBean data) {
                    // An empty token goes to startLogin with no device and no bean. After any
                    // legal-terms step this ends on the start-login screen in the init state.
                    if (!TextUtils.isEmpty(data.getToken())) {
                        fetchDeviceState(context, data.getToken(), data);
                    } else {
                        LogUtils.debug("-BgObserver-getToken success, but token is empty");
                        startLogin(context, null, null);
                    }
                }

                @Override
                protected void onFailure(int code, String msg) {
                    LogUtils.error("-LoginHelper-getToken error, code = " + code + " errorMsg = " + msg);
                    startLogin(context, null, null);
                }
            });
        }
    }

    /**
     * Asks the server for the player tied to this device, using the token, and forwards the device
     * state and bean to startLogin. For server errors, UiObserver may already have shown a toast
     * or alert before onFailure runs.
     */
    private static void fetchDeviceState(final Context context, String token, final CommonLoginBean loginBean) {
        PhoneApi.getDeviceState(context, token, new UiObserver<DeviceStateBean>(context) {
            @Override
            protected String getTag() {
                return context.toString();
            }

            @Override
            protected void onSuccess(DeviceStateBean result) {
                startLogin(context, result, loginBean);
            }

            @Override
            protected void onFailure(int code, String msg) {
                // UiObserver reports code -1 for a null result and for a missing or unknown
                // message type. Only then is the generic network-error toast shown here;
                // toast-type errors have already displayed the server message.
                if (code == -1) {
                    ToastManager.getInstance(context).makeCommonToast(ResourceUtils.getString(context, "ea_lib_login_net_error_text"));
                }

                // Unlike the token failures above, a device-state failure does not open the login
                // screen. It only tracks the error and calls onLoginFail if a login callback is
                // registered.
                TrackHelper.trackLoginError(context, "", code + " : " + msg);

                IEASdkAPICallback.ISdkLoginCallback callback = SdkManager.getInstance().getLoginCallback();
                if (callback != null) {
                    callback.onLoginFail();
                }
            }
        });
    }

    /**
     *
     * @param device 设备对应账号的信息，包含playerId信息
     * @param loginBean 本地缓存的登录数据信息
     */
    public static void startLogin(Context context, DeviceStateBean device, CommonLoginBean loginBean) {
        // Skipping legal terms also skips requestInit and the terms-state update below.
        if (SdkManager.getInstance().isSkipLegalTerms()) {
            startLoginByDevice(context, device, loginBean);
            return;
        }

        // Terms never agreed shows the terms. Terms agreed but updated since shows them again.
        // Terms agreed and current logs in directly and sends the init request; requestInit is
        // called only on that path. The terms state is refreshed in both agreed branches.
        if (PreferenceHelper.isLegalTermsAgreed(context)) {
            if (PreferenceHelper.isLegalTermsUpdated(context)) {
                showLegalTerms(context, device, loginBean);
            } else {
                startLoginByDevice(context, device, loginBean);
                requestInit();
            }

            PreferenceHelper.updateLegalTermsState(context);
        } else {
            showLegalTerms(context, device, loginBean);
        }
    }

    /**
     * 请求初始化接口.
     */
    private static void requestInit() {
        // Sends the init request on the application context, and its result goes only to
        // SimpleBgObserver.
        PhoneApi.init(ContextHolder.getContext(), new SimpleBgObserver(ContextHolder.getContext()));
    }

    /**
     * Registers a callback on SdkManager that resumes startLoginByDevice with the same device and
     * bean once the terms fragment completes. It then requests the privacy state, whose response
     * PrivacyStateObserver handles.
     */
    private static void showLegalTerms(final Context context, final DeviceStateBean device, final CommonLoginBean loginBean) {
        FragmentLegalTerms.Callback callback = new FragmentLegalTerms.Callback() {
            @Override
            public void onComplete() {
                startLoginByDevice(context, device, loginBean);
            }
        };
        SdkManager.getInstance().setLegalTermsCallback(callback);
        PhoneApi.getPrivacyState(context, new PrivacyStateObserver(context));
    }

    private static void startLoginByDevice(Context context, DeviceStateBean device, CommonLoginBean loginBean) {
        // With no device or no playerId there is no account to resume, so the state resets to init
        // and the start-login screen opens.
        if (device == null) {
            currentState = LoginState.init;
            startLoginActivity(context);
            return;
        }
        String playerId = device.getPlayerId();
        if (TextUtils.isEmpty(playerId)) {
            currentState = LoginState.init;
            startLoginActivity(context);
            LogUtils.debug("-LoginHelper- startLogin server playerId isEmpty");
            return;
        }
        /*
            检查本地缓存中是否有服务端返回的playerId对应的账号，
            没有时显示登录界面
         */
        comparePlayer(context, playerId, loginBean);
    }

    private static void startLoginActivity(Context context) {
        Intent intent = ActivityLogin.newIntent(context, FragmentStartLogin.class);
        context.startActivity(intent);
    }

    /**
     * Resumes the account only if the cached bean holds the server's playerId; otherwise the state
     * is error. On a match the bean is marked with that player and set as SdkManager's current
     * login bean before any token login. That is the bean onPlayerLoginSuccess later writes back
     * to the cache.
     */
    private static void comparePlayer(Context context, String playerId, CommonLoginBean cachedLoginBean) {
        if (cachedLoginBean == null) {
            currentState = LoginState.error;
            startLoginActivity(context);
            LogUtils.debug("-LoginHelper- comparePlayer read cache data = null, sdk6.0 cannot go here");
            return;
        }

        if (cachedLoginBean.getPlayerById(playerId) == null) {
            currentState = LoginState.error;
            startLoginActivity(context);
            LogUtils.debug("-LoginHelper- getPlayerById return null");
            return;
        }

        cachedLoginBean.setLastLoginPlayerId(playerId);
        SdkManager.getInstance().setCommonLoginBean(cachedLoginBean);

        // A stored preference decides whether token login is tried. When it is off, the login
        // screen opens in the login state with the bean already set.
        if (isTokenLoginEnabled(context)) {
            loginWithToken(context, playerId, cachedLoginBean);
        } else {
            currentState = LoginState.login;
            startLoginActivity(context);
        }
    }

    /**
     * Sends a login record. The SDK's own begin and finish times come from preferences. Both
     * become empty if either is empty, or if finish is not after begin: begin "1000" and finish
     * "1000" sends "" and "". The caller's beginTime and finishTime are sent unchanged. SdkManager
     * must already hold a login bean and a player login result, since their getters are
     * dereferenced directly.
     */
    public static void reportLoginRecord(
            Context context, String mode, String status, String reason, String desc, String token, String beginTime, String finishTime) {
        String loginType = SdkManager.getInstance().getCommonLoginBean().getLoginType();
        String deviceId = DeviceUtils.getDeviceId(context);
        String playerId = SdkManager.getInstance().getPlayerLoginResult().getPlayerId();
        String loginPlayerId = SdkManager.getInstance().getPlayerLoginResult().getPlayerId();
        String easdkFinishTime = PreferenceHelper.getLoginFinishTime(context);
        String easdkBeginTime = PreferenceHelper.getLoginBeginTime(context);

        if (!StringUtils.isEmpty(easdkFinishTime) && !StringUtils.isEmpty(easdkBeginTime)) {
            if (Long.parseLong(easdkFinishTime) <= Long.parseLong(easdkBeginTime)) {
                String message = "-LoginHelper-finishTime " + easdkFinishTime + " less than beginTime " + easdkBeginTime;
                LogUtils.error(message);
                easdkBeginTime = "";
                easdkFinishTime = "";
            }
        } else {
            if (StringUtils.isEmpty(easdkFinishTime) || StringUtils.isEmpty(easdkBeginTime)) {
                LogUtils.error("-LoginHelper-finishTime or beginTime is null or empty.");
                easdkFinishTime = "";
                easdkBeginTime = "";
            }
        }

        PhoneApi.sendLoginRecord(
                context,
                loginType,
                deviceId,
                playerId,
                loginPlayerId,
                mode,
                status,
                reason,
                desc,
                token,
                easdkBeginTime,
                easdkFinishTime,
                beginTime,
                finishTime).subscribe(new SimpleBgObserver(context) {
                    @Override
                    protected void onSuccess(Object result) {
                        super.onSuccess(result);
                        // Stores the current time in milliseconds, as a string, as the last
                        // login-record time.
                        PreferenceHelper.setLoginRecordTime(context, System.currentTimeMillis() + "");
                    }
                });
    }

    /**
     * Logs in with the cached token, login id and type, using the flag "token". On failure the
     * state becomes login and the login screen opens.
     */
    private static void loginWithToken(final Context context, final String playerId, CommonLoginBean cachedLoginBean) {
        String token = cachedLoginBean.getToken();
        String loginType = cachedLoginBean.getLoginType();
        String loginId = cachedLoginBean.getLoginId();
        String flag = "token";

        PhoneApi.playerLogin(context, loginId, loginType, playerId, token, flag).subscribe(new BasePlayerLoginObserver(context) {
            @Override
            protected String getTag() {
                return context.toString();
            }

            @Override
            protected void onSuccess(PlayerLoginResultBean result) {
                // The base observer handles the result first, then onPlayerLoginSuccess runs the
                // shared post-login steps.
                super.onSuccess(result);
                onPlayerLoginSuccess(result);
            }

            @Override
            protected void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                currentState = LoginState.login;
                startLoginActivity(context);
            }

        });
    }

    /**
     * Persists the logged-in flag: true from onPlayerLoginSuccess, false from logout.
     */
    public static void setLoginFlag(Context context, boolean isLogon) {
        PreferenceHelper.saveLoginState(context, isLogon);
    }

    private static boolean isTokenLoginEnabled(Context ctx) {
        return PreferenceHelper.isTokenLoginEnabled(ctx);
    }

    public enum LoginState {
        init,
        login,
        error
    }

    /**
     * 更新本地缓存的登录信息
     *
     * @param data 登录信息
     */
    public static void saveLoginCache(CommonLoginBean data) {
        // Null data is logged and the existing cache is left as it is.
        if (data == null) {
            LogUtils.error("-LoginHelper- updateLoginCache error : data = null or playerId = null");
            return;
        }
        String originJson = JsonUtils.toJson(data);

        LogUtils.debug("-LoginHelper- save cache data for login, originJson = " + originJson);
        // Uses the same device key as readLoginCache, so a cache written on this device can be
        // decrypted there.
        String encryptJson = CryptoUtils.encrypt(originJson, DeviceUtils.getCacheKey(ContextHolder.getContext()));
        CacheHelper.writeLoginCache(ContextHolder.getContext(), encryptJson);
    }

    /**
     * Order matters here. The result goes into SdkManager and the finish time is recorded before
     * the cache is saved. saveLoginCache persists whatever login bean SdkManager currently holds.
     * The game's callback runs before the event replay starts.
     */
    public static void onPlayerLoginSuccess(PlayerLoginResultBean result) {
        SdkManager.getInstance().setPlayerLoginResult(result);
        PlayerInfoHelper.setPlayerId(ContextHolder.getContext(), result.getPlayerId());
        TrackHelper.trackLogin(ContextHolder.getContext(), result.getPlayerId());
        // The finish time is stored as epoch milliseconds in a string. reportLoginRecord later
        // compares it with the stored begin time.
        PreferenceHelper.setLoginFinishTime(ContextHolder.getContext(), String.valueOf(System.currentTimeMillis()));
        saveLoginCache(SdkManager.getInstance().getCommonLoginBean());
        setLoginFlag(ContextHolder.getContext(), true);
        if (SdkManager.getInstance().getLoginCallback() != null) {
            SdkManager.getInstance().getLoginCallback().onLoginSuccess(result.getPlayerId(), result.getToken());
        }
        fetchUserEvents(result.getPlayerId(), result.getToken());
    }

    /**
     * If reading the previously reported event names fails, the server is still queried, using an
     * empty list.
     */
    private static void fetchUserEvents(final String playerId, final String token) {
        TypeToken<List<String>> type = new TypeToken<List<String>>() {
        };
        CacheHelper.readLoggedEvents(
                ContextHolder.getContext(),
                type.getType(),
                new AsyncHelper.Callback<List<String>>() {
                    @Override
                    public void onSuccess(List<String> result) {
                        requestUserEvents(result, playerId, token);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        LogUtils.error("-LoginHelper-readLoggedEvent cache fail : " + throwable.getMessage());
                        requestUserEvents(new ArrayList<String>(0), playerId, token);
                    }
                });
    }

    private static void requestUserEvents(final List<String> loggedEventNames, String playerId, String token) {
        // Sends the already-reported names as a JSON array. The same list object is passed to
        // handleUnLoggedEvents, which appends to it.
        String loggedJson = JsonUtils.toJson(loggedEventNames);
        LogUtils.debug("-LoginHelper-loggedJson = " + loggedJson);
        PhoneApi.getUserEvent(ContextHolder.getContext(), playerId, token, loggedJson).subscribe(
                new BgObserver<UserEventGetBean>() {
                    @Override
                    protected String getTag() {
                        return ContextHolder.getContext().toString();
                    }

                    @Override
                    protected void onSuccess(UserEventGetBean bean) {
                        handleUnLoggedEvents(loggedEventNames, bean);
                    }

                    @Override
                    protected void onFailure(int code, String msg) {
                        // A failure is only logged; the login itself has already completed.
                        LogUtils.error("-LoginHelper-getUserEvent error code : " + code + " msg : " + msg);
                    }
                });
    }

    /**
     * Events with a null or empty name are skipped. A "thirdpay" event, matched
     * case-insensitively, goes to purchase tracking and its name is not recorded. Every other
     * event is tracked and its name appended. The list is then trimmed from the front to the
     * newest ten: 8 cached plus 5 new makes 13, so the first 3 are removed. An empty response
     * returns early and leaves the cache unwritten.
     */
    private static void handleUnLoggedEvents(List<String> loggedEventNames, UserEventGetBean bean) {
        List<UserEventGetBean.UnLoggedEvent> events = bean.getEventsUnLogged();
        if (events == null || events.isEmpty()) {
            return;
        }

        for (UserEventGetBean.UnLoggedEvent event : events) {
            if (event == null || TextUtils.isEmpty(event.getEventName())) {
                continue;
            }

            if ("thirdpay".equalsIgnoreCase(event.getEventName())) {
                reportThirdPayEvent(event);
                continue;
            }

            reportUnLoggedEvent(event);
            loggedEventNames.add(event.getEventName());
        }

        // The trimming works on a copy, and that copy is what gets written to the cache.
        List<String> temp = new ArrayList<>(loggedEventNames);
        int loggedCount = temp.size();
        // 超过10个时移除最早记录的事件名
        if (loggedCount > 10) {

            int removeSize = loggedCount - 10;
            for (int i = 0; i < removeSize; i++) {
                String eventName = temp.remove(0);
                LogUtils.debug("-LoginHelper-removed eventName = " + (eventName == null ? "" : eventName));
            }
        }

        CacheHelper.writeLoggedEvents(ContextHolder.getContext(), temp);
    }

    private static void reportThirdPayEvent(UserEventGetBean.UnLoggedEvent event) {
        // A third-party payment event without an event value is dropped. Otherwise its own player,
        // role, server, amount, currency and product fields are tracked as "thirdPay".
        if (event.getEventValue() == null) {
            return;
        }
        PlayerInfoHelper.trackPurchase(
                ContextHolder.getContext(),
                event.getPlayerId(),
                event.getRoleId(),
                event.getServerId(),
                event.getMoney(),
                event.getCurrency(),
                event.getProductId(),
                "thirdPay");
    }

    private static void reportUnLoggedEvent(UserEventGetBean.UnLoggedEvent event) {
        if (TextUtils.isEmpty(event.getEventName())) {
            return;
        }

        // Every event goes to TrackHelper. If an ad statistics tracker is set, it also receives
        // the event with a copied value map, or an empty map when the value is null.
        TrackHelper.trackEvent(ContextHolder.getContext(), event.getEventName(), event.getEventValue());

        if (AdStatistics.getInstance().getTracker() != null) {
            HashMap<String, Object> eventValue = event.getEventValue() == null ? new HashMap<String, Object>() : new HashMap<>(event.getEventValue());
            AdStatistics.getInstance().getTracker().trackEvent(event.getEventName(), eventValue);
        }
    }

    /**
     * Clears the login flag and the SDK login info before telling the logout callback.
     */
    public static void logout() {
        setLoginFlag(ContextHolder.getContext(), false);
        SdkManager.getInstance().clearLoginInfo();
        if (SdkManager.getInstance().getLogoutCallback() != null) {
            SdkManager.getInstance().getLogoutCallback().onLogoutSuccess();
        }
    }
}
