/*
 * The game's single entry point. Most calls send a request through PhoneApi and subscribe an
 * observer. The observer helper adapts a success consumer and a failure consumer to BgObserver.
 * Login state comes from SdkManager through currentPlayer, so calls made before login send an
 * empty player. Purchases chain three steps: create the order on the server, buy through Google
 * Play, then confirm with the server. Uploads chain two steps: upload the file, then save the
 * archive.
 */
package com.tortatix.easdk_lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.play.billing.GooglePlayBilling;
import com.tortatix.easdk_base.app.ContextHolder;
import com.tortatix.easdk_base.utils.LogUtils;
import com.tortatix.easdk_lib.bean.ArchivesDetail;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.CreateOrderBean;
import com.tortatix.easdk_lib.bean.GoogleConfirmOrderBean;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.bean.PurchaseInfoBean;
import com.tortatix.easdk_lib.bean.SdkConfigBean;
import com.tortatix.easdk_lib.bean.UploadResult;
import com.tortatix.easdk_lib.cache.PreferenceHelper;
import com.tortatix.easdk_lib.ea.LoginHelper;
import com.tortatix.easdk_lib.net.PhoneApi;
import com.tortatix.easdk_lib.net.observer.BgObserver;
import com.tortatix.easdk_lib.net.observer2.DebugKgObserver;
import com.tortatix.easdk_lib.net.observer2.GoogleConfirmObserver;
import com.tortatix.easdk_lib.net.observer2.SdkConfigObserver;
import com.tortatix.easdk_lib.track.TrackHelper;
import com.tortatix.easdk_lib.ui.ActivityLogin;
import com.tortatix.easdk_lib.ui.FragmentStartLogin;
import com.tortatix.easdk_lib.ui.FragmentUserCenter;

import java.io.File;
import java.util.HashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * The SDK's API for the game: init, login, purchases, cloud saves and tracking.
 */
public final class EASdkPlatform {

    /**
     * One instance for the process; the shared state itself lives in SdkManager.
     */
    private static final EASdkPlatform INSTANCE = new EASdkPlatform();

    public static EASdkPlatform getInstance() {
        return INSTANCE;
    }

    public void showLogEnable() {
        LogUtils.setDebugEnabled(true);
    }

    public void onCreate(Activity activity, Intent intent) {
        // Stores the activity's application context for code that runs outside a screen.
        ContextHolder.setContext(activity);
    }

    /**
     * Fetches the SDK config and the debug switch; init is finished once the config is in force.
     */
    public void initEASdk(Activity activity, int appId, String appKey, final IEASdkAPICallback.ISdkInitCallback callback) {
        // Stored before the requests so they can read the app info from SdkManager.
        SdkManager.getInstance().setAppInfo(appId, appKey);
        // The game hears onInitFinish only on a successful config answer; a failed one gives no
        // callback.
        PhoneApi.init(activity, new SdkConfigObserver(activity) {
            @Override
            protected void onSuccess(SdkConfigBean bean) {
                super.onSuccess(bean);
                callback.onInitFinish();
            }
        });
        // Sent alongside the config request and not awaited, so init can finish first.
        PhoneApi.debugKg(activity, new DebugKgObserver(activity));
    }

    public UserInfoBean getUserInfo() {
        CommonLoginBean loginBean = SdkManager.getInstance().getCommonLoginBean();
        // A null login id when nobody has logged in.
        return new UserInfoBean(loginBean == null ? null : loginBean.getLoginId());
    }

    public void sdkLogin(Activity activity, IEASdkAPICallback.ISdkLoginCallback loginCallback,
            IEASdkAPICallback.ISdkLogoutCallback logoutCallback) {
        // The callbacks are stored before the login starts so the login flow can find them in
        // SdkManager.
        SdkManager.getInstance().setLoginCallback(loginCallback);
        SdkManager.getInstance().setLogoutCallback(logoutCallback);
        // Login start time in epoch milliseconds, as a string.
        PreferenceHelper.setLoginBeginTime(activity, String.valueOf(System.currentTimeMillis()));
        LoginHelper.readLoginCache(activity);
    }

    /**
     * Whether a player has logged in in this run (the stored login flag outlives the run).
     */
    public boolean getLoginStatus() {
        return SdkManager.getInstance().getPlayerLoginResult() != null;
    }

    /**
     * Logs out, then opens the login screen.
     */
    public void switchAccount(Activity activity) {
        // Logout runs first, so the login screen opens with no current player.
        LoginHelper.logout();
        activity.startActivity(ActivityLogin.newIntent(activity, FragmentStartLogin.class));
    }

    public void getPurchaseInfo(Activity activity, final IEASdkAPICallback.ValueCallback<Boolean> callback) {
        // Only isPaid reaches the game; failures pass their code and message on.
        PhoneApi.getPurchaseInfo(activity, currentPlayer()).subscribe(observer((PurchaseInfoBean bean) -> callback.onSuccess(bean.isPaid()), callback::onFail));
    }

    /**
     * Creates the order, buys the product through Google Play and has the server confirm the purchase.
     */
    public void sdkPay(final Activity activity, final String productId, String cpOrderId, String price, String roleId, String serverId,
            String roleName, String extra, final IEASdkAPICallback.ISdkPayCallback callback) {
        // Runs once the server has created the order, and buys using the server's order id.
        Consumer<CreateOrderBean> onOrder = order -> GooglePlayBilling.purchase(activity, productId, order.getOrderId(),
                new GooglePlayBilling.PurchaseListener() {
                    @Override
                    public void onPurchased(String purchaseToken) {
                        confirmOrder(activity, order.getOrderId(), purchaseToken, callback);
                    }

                    @Override
                    public void onCanceled() {
                        callback.onPayCancel();
                    }
                });
        PhoneApi.initGoogleOrder(activity, currentPlayer(), productId, cpOrderId, price, roleId, serverId, roleName, extra)
                .subscribe(observer(onOrder, (code, msg) -> callback.onPayFail()));
    }

    private void confirmOrder(Activity activity, final String orderId, String purchaseToken, final IEASdkAPICallback.ISdkPayCallback callback) {
        PhoneApi.confirmGoogleOrder(activity, orderId, purchaseToken).subscribe(new GoogleConfirmObserver(activity) {
            @Override
            protected void onSuccess(GoogleConfirmOrderBean bean) {
                // The base handling runs before the game hears of success.
                super.onSuccess(bean);
                callback.onPaySuccess(orderId);
            }

            @Override
            protected void onError(int code, String errorMsg) {
                // Overriding onError(int, String) sends every confirm failure to onPayFail.
                callback.onPayFail();
            }
        });
    }

    /**
     * Opens the user centre; the flag is taken from the game's call and not used.
     */
    public void startPersonHome(Activity activity, boolean flag) {
        activity.startActivity(ActivityLogin.newIntent(activity, FragmentUserCenter.class));
    }

    public void queryFileDetail(Activity activity, String gameName, final IEASdkAPICallback.ValueCallback<ArchivesDetail> callback) {
        // Success and failure map straight onto the game's callback.
        PhoneApi.getArchive(activity, currentPlayer(), gameName).subscribe(observer(callback::onSuccess, callback::onFail));
    }

    /**
     * Uploads the file, then saves it as the game's newest archive.
     */
    public void uploadFile(final Activity activity, File file, final String gameName, final String time, final String extra,
            final IEASdkAPICallback.ValueCallback<Object> callback) {
        // Taken once, so the upload and the save use the same player even if the login changes in
        // between.
        final PlayerLoginResultBean player = currentPlayer();
        // The saved archive points at the uploaded file's url and md5. A failure in either request
        // reaches callback.onFail, and the save runs only after a successful upload.
        PhoneApi.uploadFile(activity, player, gameName, file).subscribe(observer(
                (UploadResult result) -> PhoneApi.saveArchive(activity, player, gameName, time, result.getUrl(), result.getMd5(), extra)
                        .subscribe(observer(callback::onSuccess, callback::onFail)),
                callback::onFail));
    }

    public void tortatixTrackEvent(Context context, String eventName, HashMap<String, String> eventValue) {
        TrackHelper.trackEvent(context, eventName, eventValue);
    }

    /**
     * The logged-in player, or an empty one that the server turns away.
     */
    private static PlayerLoginResultBean currentPlayer() {
        PlayerLoginResultBean player = SdkManager.getInstance().getPlayerLoginResult();
        // A new empty bean on each call; nothing is stored.
        return player == null ? new PlayerLoginResultBean() : player;
    }

    /**
     * Wraps two lambdas as a BgObserver. Overriding onFailure sends every failure that reaches it
     * to the failure consumer, with its code and message.
     */
    private static <T> BgObserver<T> observer(final Consumer<T> onSuccess, final BiConsumer<Integer, String> onFailure) {
        return new BgObserver<T>() {
            @Override
            protected String getTag() {
                return "EASdkPlatform";
            }

            @Override
            protected void onSuccess(T data) {
                onSuccess.accept(data);
            }

            @Override
            protected void onFailure(int code, String msg) {
                onFailure.accept(code, msg);
            }
        };
    }
}
