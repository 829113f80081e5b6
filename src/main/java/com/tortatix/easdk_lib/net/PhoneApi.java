/*
 * Wraps every server request of the SDK. Each public method builds a param map with params, calls
 * one ApiService method on a lazily built Retrofit service whose calls run on the io scheduler,
 * and moves delivery to the main thread with onMain. Methods that take an observer subscribe it at
 * once. The others return a cold Observable, so no request is sent until the caller subscribes.
 * The params, time included, are still fixed when the method is called.
 */
package com.tortatix.easdk_lib.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.net.response.BaseResponse;
import com.tortatix.easdk_lib.SdkManager;
import com.tortatix.easdk_lib.bean.ArchivesDetail;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.CreateOrderBean;
import com.tortatix.easdk_lib.bean.GoogleConfirmOrderBean;
import com.tortatix.easdk_lib.bean.LocationListBean;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.bean.PurchaseInfoBean;
import com.tortatix.easdk_lib.bean.SMSBean;
import com.tortatix.easdk_lib.bean.UploadResult;
import com.tortatix.easdk_lib.bean.UserEventGetBean;
import com.tortatix.easdk_lib.bean.VerificationCodeBean;
import com.tortatix.easdk_lib.store.TimeStore;
import com.tortatix.easdk_lib.utils.DeviceUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The SDK's server calls. Every request carries appId, deviceId and the time corrected by the
 * server's offset; answers arrive on the main thread.
 */
public final class PhoneApi {

    /**
     * Built once by service and shared by all calls. Access goes through the synchronized service
     * method.
     */
    private static ApiService service;

    /**
     * The base URL comes from a string resource read on the first call only, so contexts passed
     * later do not change it. Synchronized so two threads cannot build two services.
     */
    private static synchronized ApiService service(Context context) {
        if (service == null) {
            service = new Retrofit.Builder()
                    .baseUrl(ResourceUtils.getString(context, "ea_lib_server_url"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .build()
                    .create(ApiService.class);
        }
        return service;
    }

    /**
     * The common params plus the given key, value pairs; a null value is sent empty.
     */
    private static Map<String, String> params(Context context, String... keyValues) {
        Map<String, String> params = new HashMap<>();
        params.put("appId", String.valueOf(SdkManager.getInstance().getAppId()));
        params.put("deviceId", DeviceUtils.getDeviceId(context));
        // This is the server time estimate: the device clock plus the saved offset. For example, a
        // device time of 1,000,000 ms with an offset of 5,000 gives 1,005,000.
        params.put("time", String.valueOf(System.currentTimeMillis() + TimeStore.getTimeOffset(context)));
        // keyValues must alternate key and value with an even count, or keyValues[i + 1] throws. A
        // later pair with the same key replaces an earlier one, including the common ones. This is
        // how sendLoginRecord's deviceId and saveArchive's time override the values set above.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        return params;
    }

    private static <T> Observable<T> onMain(Observable<T> observable) {
        // The main Looper's Handler posts each signal as a Runnable, so onNext, onError and
        // onComplete all run on the main thread. The request itself still runs on io.
        return observable.observeOn(Schedulers.from(new Handler(Looper.getMainLooper())::post));
    }

    /**
     * The observer is typed for Object, so it must cast the config answer itself.
     */
    public static void init(Context context, Observer<Object> observer) {
        onMain(service(context).getConfig(params(context))).subscribe(observer);
    }

    public static void debugKg(Context context, Observer<Object> observer) {
        onMain(service(context).debugKg(params(context))).subscribe(observer);
    }

    /**
     * Sends no params beyond the common ones.
     */
    public static Observable<BaseResponse<CommonLoginBean>> getToken(Context context) {
        return onMain(service(context).getToken(params(context)));
    }

    /**
     * Sends the token through the quick login request. The answer is the device state.
     */
    public static void getDeviceState(Context context, String token, Observer<Object> observer) {
        onMain(service(context).quickLogin(params(context, "token", token))).subscribe(observer);
    }

    public static void getPrivacyState(Context context, Observer<Object> observer) {
        onMain(service(context).getPrivacyStatus(params(context))).subscribe(observer);
    }

    public static Observable<BaseResponse<Object>> readPrivacy(Context context) {
        return onMain(service(context).readPrivacy(params(context)));
    }

    /**
     * Like getToken, sends only the common params.
     */
    public static Observable<BaseResponse<CommonLoginBean>> guestLogin(Context context) {
        return onMain(service(context).guestLogin(params(context)));
    }

    public static Observable<BaseResponse<LocationListBean>> getLocationList(Context context) {
        return onMain(service(context).getLocations(params(context)));
    }

    /**
     * prefix and phone go as separate params, not joined.
     */
    public static Observable<BaseResponse<SMSBean>> getSmsTemplate(Context context, String prefix, String phone) {
        return onMain(service(context).getSmsTemplate(params(context, "prefix", prefix, "phone", phone)));
    }

    public static Observable<BaseResponse<CommonLoginBean>> phoneLogin(Context context, String prefix, String phone, String type, String password) {
        return onMain(service(context).phoneLogin(params(context, "prefix", prefix, "phone", phone, "type", type, "password", password)));
    }

    /**
     * Logs one player of an account in. It sends that account's loginId, loginType and token
     * together with the chosen playerId.
     */
    public static Observable<BaseResponse<PlayerLoginResultBean>> playerLogin(Context context, String loginId, String loginType, String playerId, String token, String flag) {
        return onMain(service(context).playerLogin(params(context, "loginId", loginId, "loginType", loginType, "playerId", playerId, "token", token, "flag", flag)));
    }

    public static Observable<BaseResponse<Object>> sendPlayerInfo(Context context, String playerId) {
        return onMain(service(context).setInfo(params(context, "playerId", playerId)));
    }

    /**
     * loggedJson is sent as a single text param named logged. The answer lists the events not yet
     * tracked.
     */
    public static Observable<BaseResponse<UserEventGetBean>> getUserEvent(Context context, String playerId, String token, String loggedJson) {
        return onMain(service(context).getEventLogs(params(context, "playerId", playerId, "token", token, "logged", loggedJson)));
    }

    public static Observable<BaseResponse<Object>> sendLoginRecord(Context context, String loginType, String deviceId, String playerId, String loginPlayerId,
            String mode, String status, String reason, String desc, String token, String easdkBeginTime, String easdkFinishTime, String beginTime, String finishTime) {
        // Posted through postToUrl to a fixed path. Its deviceId argument replaces the common
        // deviceId, so the device id sent is whatever the caller passes.
        return onMain(service(context).postToUrl("/api/v6.0/login/record", params(context, "loginType", loginType, "deviceId", deviceId,
                "playerId", playerId, "loginPlayerId", loginPlayerId, "mode", mode, "status", status, "reason", reason, "desc", desc, "token", token,
                "easdkBeginTime", easdkBeginTime, "easdkFinishTime", easdkFinishTime, "beginTime", beginTime, "finishTime", finishTime)));
    }

    public static Observable<BaseResponse<Object>> trackEvent(Context context, String eventName, String eventValueJson) {
        // The player id comes from SdkManager's current login result and is empty before any
        // player login.
        PlayerLoginResultBean player = SdkManager.getInstance().getPlayerLoginResult();
        return onMain(service(context).postToUrl("/api/v6.0/event/track", params(context, "eventName", eventName,
                "eventValue", eventValueJson, "playerId", player == null ? "" : player.getPlayerId())));
    }

    public static Observable<BaseResponse<VerificationCodeBean>> getVerificationCode(Context context, String prefix, String phone) {
        return onMain(service(context).getVerificationCode(params(context, "prefix", prefix, "phone", phone)));
    }

    /**
     * Both the old number with its code and the new number with its code are sent in one request.
     */
    public static Observable<BaseResponse<Object>> changePhone(Context context, String oldPhone, String oldPrefix, String oldCode,
            String phone, String prefix, String code, String playerId, String token) {
        return onMain(service(context).updateMobile(params(context, "oldPhone", oldPhone, "oldPrefix", oldPrefix, "oldCode", oldCode,
                "phone", phone, "prefix", prefix, "code", code, "playerId", playerId, "token", token)));
    }

    /**
     * player must not be null. Its id and token are read when this method is called.
     */
    public static Observable<BaseResponse<PurchaseInfoBean>> getPurchaseInfo(Context context, PlayerLoginResultBean player) {
        return onMain(service(context).getPurchaseInfo(params(context, "playerId", player.getPlayerId(), "token", player.getToken())));
    }

    /**
     * The same player rule as getPurchaseInfo applies. price is sent as text exactly as given.
     */
    public static Observable<BaseResponse<CreateOrderBean>> initGoogleOrder(Context context, PlayerLoginResultBean player, String productId,
            String cpOrderId, String price, String roleId, String serverId, String roleName, String extra) {
        return onMain(service(context).initGoogleOrder(params(context, "playerId", player.getPlayerId(), "token", player.getToken(),
                "productId", productId, "cpOrderId", cpOrderId, "price", price, "roleId", roleId, "serverId", serverId,
                "roleName", roleName, "extra", extra)));
    }

    /**
     * Needs no player: the order id from initGoogleOrder and the store's purchase token identify
     * the purchase.
     */
    public static Observable<BaseResponse<GoogleConfirmOrderBean>> confirmGoogleOrder(Context context, String orderId, String purchaseToken) {
        return onMain(service(context).confirmGoogleOrder(params(context, "orderId", orderId, "purchaseToken", purchaseToken)));
    }

    public static Observable<BaseResponse<UploadResult>> uploadFile(Context context, PlayerLoginResultBean player, String game, File file) {
        // Every param becomes its own text/plain part, because the multipart request carries
        // fields as parts, not as a form map.
        Map<String, RequestBody> parts = new HashMap<>();
        for (Map.Entry<String, String> entry : params(context, "playerId", player.getPlayerId(), "token", player.getToken(), "game", game).entrySet()) {
            parts.put(entry.getKey(), RequestBody.create(MediaType.parse("text/plain"), entry.getValue()));
        }
        // The file is sent as an octet-stream part named file under its own file name. Its bytes
        // are read when the request runs, not here.
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        return onMain(service(context).uploadFile("/api/v6.3/archive/upload", parts, filePart));
    }

    /**
     * The time argument replaces the time set by params, so the server gets the caller's time, not
     * the corrected clock.
     */
    public static Observable<BaseResponse<Object>> saveArchive(Context context, PlayerLoginResultBean player, String game, String time,
            String url, String md5, String extra) {
        return onMain(service(context).saveArchive(params(context, "playerId", player.getPlayerId(), "token", player.getToken(),
                "game", game, "time", time, "url", url, "md5", md5, "extra", extra)));
    }

    /**
     * Lists a game's saves for the player. The same player rule as getPurchaseInfo applies.
     */
    public static Observable<BaseResponse<ArchivesDetail>> getArchive(Context context, PlayerLoginResultBean player, String game) {
        return onMain(service(context).getArchive(params(context, "playerId", player.getPlayerId(), "token", player.getToken(), "game", game)));
    }
}
