/*
 * Declares the SDK's server calls as a Retrofit interface, where every method is a POST whose
 * result arrives as an RxJava Observable of BaseResponse wrapping that call's bean. Callers pass
 * request fields as a String map, which Retrofit form-encodes. uploadFile instead sends multipart
 * parts plus one file part, and both postToUrl and uploadFile take their full address at call time
 * through @Url. Fixed paths begin with a slash, so Retrofit resolves them from the host root of
 * the base URL rather than appending them to a base path. The observers in the observer2 package
 * subscribe to these Observables to handle the answers.
 */
package com.tortatix.easdk_lib.net;

import com.tortatix.easdk_base.net.response.BaseResponse;
import com.tortatix.easdk_lib.bean.ArchivesDetail;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.CreateOrderBean;
import com.tortatix.easdk_lib.bean.DebugKgBean;
import com.tortatix.easdk_lib.bean.DeviceStateBean;
import com.tortatix.easdk_lib.bean.GoogleConfirmOrderBean;
import com.tortatix.easdk_lib.bean.LocationListBean;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.bean.PrivacyStateBean;
import com.tortatix.easdk_lib.bean.PurchaseInfoBean;
import com.tortatix.easdk_lib.bean.ResetRecoverBean;
import com.tortatix.easdk_lib.bean.SMSBean;
import com.tortatix.easdk_lib.bean.SdkConfigBean;
import com.tortatix.easdk_lib.bean.UploadResult;
import com.tortatix.easdk_lib.bean.UserEventGetBean;
import com.tortatix.easdk_lib.bean.VerificationCodeBean;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

/**
 * Retrofit's RxJava adapter makes each returned Observable cold: no request is sent until
 * something subscribes, and each further subscription sends the request again, so subscribing
 * twice posts twice.
 */
public interface ApiService {

    /**
     *  Uncommon
     */
    @POST
    @FormUrlEncoded
    Observable<BaseResponse<Object>> postToUrl(@Url String url, @FieldMap Map<String, String> params);

    /**
     * 上传相关
     */
    @Multipart
    @POST
    Observable<BaseResponse<UploadResult>> uploadFile(@Url String url, @PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);


    /**
     * Common part
     */
    @POST("/api/v6.0/getConfig")
    @FormUrlEncoded
    Observable<BaseResponse<SdkConfigBean>> getConfig(@FieldMap Map<String, String> params);

    /**
     * Returns the DebugKgBean that DebugKgObserver reads; that observer turns debug logging on
     * only when the kg value is exactly "1".
     */
    @POST("/api/v6.0/debug/kg")
    @FormUrlEncoded
    Observable<BaseResponse<DebugKgBean>> debugKg(@FieldMap Map<String, String> params);

    /**
     * Login part
     */
    @POST("/api/v6.0/login/getToken")
    @Headers({"connect_timeout:2000", "read_timeout:2000"})
    @FormUrlEncoded
    Observable<BaseResponse<CommonLoginBean>> getToken(@FieldMap Map<String, String> params);

    @POST("/api/v6.0/login/quick")
    @FormUrlEncoded
    Observable<BaseResponse<DeviceStateBean>> quickLogin(@FieldMap Map<String, String> params);

    /**
     * The connect_timeout and read_timeout values of 2000 travel as ordinary request headers, as
     * they do on getToken; Retrofit itself does not treat them as timeouts, so any shorter limit
     * depends on the HTTP client reading them. The PrivacyStateBean answer is what
     * PrivacyStateObserver uses to decide whether to open the legal terms screen.
     */
    @POST("/api/v6.0/device/privacy/status")
    @Headers({"connect_timeout:2000", "read_timeout:2000"})
    @FormUrlEncoded
    Observable<BaseResponse<PrivacyStateBean>> getPrivacyStatus(@FieldMap Map<String, String> params);

    @POST("/api/v6.0/device/privacy/read")
    @FormUrlEncoded
    Observable<BaseResponse<Object>> readPrivacy(@FieldMap Map<String, String> params);

    /**
     * Like getToken, thirdLogin, phoneLogin, recoverGuest, getUserInfo, bindUser and createGuest,
     * this call answers with a CommonLoginBean, so a BaseCommonLoginObserver subclass can handle
     * it and store the result in SdkManager.
     */
    @POST("/api/v6.0/login/guest")
    @FormUrlEncoded
    Observable<BaseResponse<CommonLoginBean>> guestLogin(@FieldMap Map<String, String> params);

    @POST("/api/v6.0/login/third")
    @FormUrlEncoded
    Observable<BaseResponse<CommonLoginBean>> thirdLogin(@FieldMap Map<String, String> params);

    @POST("/api/v6.0/locationsList")
    @FormUrlEncoded
    Observable<BaseResponse<LocationListBean>> getLocations(@FieldMap Map<String, String> params);

    @POST("/api/v6.0/login/getSmsTmp")
    @FormUrlEncoded
    Observable<BaseResponse<SMSBean>> getSmsTemplate(@FieldMap Map<String, String> params);

    @POST("/api/v6.0/login/phone")
    @FormUrlEncoded
    Observable<BaseResponse<CommonLoginBean>> phoneLogin(@FieldMap Map<String, String> params);

    @POST("/api/v6.0/user/updatePassword")
    @FormUrlEncoded
    Observable<BaseResponse<Object>> updatePassword(@FieldMap Map<String, String> params);

    /**
     * The PlayerLoginResultBean answer is what BasePlayerLoginObserver reports, putting its player
     * id into the success toast and the tracking event.
     */
    @POST("/api/v6.0/login/playerLogin")
    @FormUrlEncoded
    Observable<BaseResponse<PlayerLoginResultBean>> playerLogin(@FieldMap Map<String, String> params);

    @POST("/api/v6.0/login/recoverGuest")
    @FormUrlEncoded
    Observable<BaseResponse<CommonLoginBean>> recoverGuest(@FieldMap Map<String, String> params);

    @POST("/api/v6.0/user/getInfo")
    @FormUrlEncoded
    Observable<BaseResponse<CommonLoginBean>> getUserInfo(@FieldMap Map<String, String> params);

    @POST("/api/v6.0/login/setInfo")
    @FormUrlEncoded
    Observable<BaseResponse<Object>> setInfo(@FieldMap Map<String, String> params);

    /**
     * Order part
     */
    @POST("/api/v6.0/order/googleplay/init")
    @FormUrlEncoded
    Observable<BaseResponse<CreateOrderBean>> initGoogleOrder(@FieldMap Map<String, String> params);

    /**
     * The confirmed order's log data is what GoogleConfirmObserver turns into purchase and
     * first-purchase tracking events.
     */
    @POST("/api/v6.0/order/googleplay/confirm")
    @FormUrlEncoded
    Observable<BaseResponse<GoogleConfirmOrderBean>> confirmGoogleOrder(@FieldMap Map<String, String> params);


    /**
     * BindUser part
     */
    @POST("/api/v6.0/user/bind")
    @FormUrlEncoded
    Observable<BaseResponse<CommonLoginBean>> bindUser(@FieldMap Map<String, String> params);

    @POST("/api/v6.0/user/updateRecoverCode")
    @FormUrlEncoded
    Observable<BaseResponse<ResetRecoverBean>> updateRecoverCode(@FieldMap Map<String, String> params);

    @POST("/api/v6.0/user/getVerificationCode")
    @FormUrlEncoded
    Observable<BaseResponse<VerificationCodeBean>> getVerificationCode(@FieldMap Map<String, String> params);

    @POST("/api/v6.0/user/updateMobile")
    @FormUrlEncoded
    Observable<BaseResponse<Object>> updateMobile(@FieldMap Map<String, String> params);

    @POST("/api/v6.0/user/getEventLogs")
    @FormUrlEncoded
    Observable<BaseResponse<UserEventGetBean>> getEventLogs(@FieldMap Map<String, String> params);

    @POST("/api/v6.0/login/createGuest")
    @FormUrlEncoded
    Observable<BaseResponse<CommonLoginBean>> createGuest(@FieldMap Map<String, String> params);

    /**
     * Unlike the v6.0 calls, this path targets version 6.2 of the API.
     */
    @POST("/api/v6.2/order/getPurchaseInfo")
    @FormUrlEncoded
    Observable<BaseResponse<PurchaseInfoBean>> getPurchaseInfo(@FieldMap Map<String, String> params);

    /**
     * The archive calls use v6.3 paths; the save answer has an Object body, so there is no typed
     * payload to read back.
     */
    @POST("/api/v6.3/archive/save")
    @FormUrlEncoded
    Observable<BaseResponse<Object>> saveArchive(@FieldMap Map<String, String> params);

    @POST("/api/v6.3/archive/get")
    @FormUrlEncoded
    Observable<BaseResponse<ArchivesDetail>> getArchive(@FieldMap Map<String, String> params);
}
