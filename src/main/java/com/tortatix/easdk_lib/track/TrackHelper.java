/*
 * Sends named login and screen events to the SDK's own server through PhoneApi.trackEvent, with
 * each event's values as one JSON string. The track shortcuts build a string map from key, value
 * pairs and pass it on. PhoneApi adds the current player's id from the player login result. Each
 * call subscribes at once, so the request goes out immediately, with no queue or batching here.
 */
package com.tortatix.easdk_lib.track;

import android.content.Context;

import com.tortatix.easdk_base.utils.JsonUtils;
import com.tortatix.easdk_lib.net.PhoneApi;
import com.tortatix.easdk_lib.net.observer2.SimpleBgObserver;

import java.util.HashMap;
import java.util.Map;

/**
 * Each track call sends one event to the SDK's server.
 */
public final class TrackHelper {

    public static void trackEvent(Context context, String eventName, Map<String, ?> eventValue) {
        // A null map is sent as an empty JSON object, so the request always carries an eventValue.
        PhoneApi.trackEvent(context, eventName, JsonUtils.toJson(eventValue == null ? new HashMap<String, Object>() : eventValue))
                .subscribe(new SimpleBgObserver(context));
    }

    private static void track(Context context, String eventName, String... keyValues) {
        Map<String, String> value = new HashMap<>();
        // keyValues must alternate key and value with an even count, or reading the last key's
        // value throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            // A null value stays in the map, and a repeated key keeps its last value.
            value.put(keyValues[i], keyValues[i + 1]);
        }
        trackEvent(context, eventName, value);
    }

    public static void trackLogin(Context context, String playerId) {
        // This player id goes into eventValue. PhoneApi also sends the current player's id as a
        // separate param.
        track(context, "login", "playerId", playerId);
    }

    public static void trackLoginSuccess(Context context, String type, String playerId) {
        track(context, "login_success", "type", type, "playerId", playerId);
    }

    public static void trackLoginFailed(Context context, String type, String info) {
        track(context, "login_failed", "type", type, "info", info);
    }

    public static void trackLoginError(Context context, String type, String info) {
        track(context, "login_error", "type", type, "info", info);
    }

    public static void trackNewPlayer(Context context, String playerId) {
        track(context, "new_player", "playerId", playerId);
    }

    public static void trackBind(Context context, String type, String result) {
        track(context, "bind", "type", type, "result", result);
    }

    /**
     * The phone login screen events carry no values, so their eventValue is an empty JSON object.
     */
    public static void trackPhoneLoginShow(Context context) {
        track(context, "phone_login_show");
    }

    public static void trackPhoneLoginPrefixClick(Context context) {
        track(context, "phone_login_prefix_click");
    }

    public static void trackPhoneLoginGetCode(Context context) {
        track(context, "phone_login_get_code");
    }

    public static void trackPhoneLoginSubmit(Context context) {
        track(context, "phone_login_submit");
    }

    /**
     * These are the events of the step that checks the old phone number when changing phone.
     */
    public static void trackInputOldPhoneShow(Context context) {
        track(context, "input_old_phone_show");
    }

    public static void trackInputOldPhonePrefixClick(Context context) {
        track(context, "input_old_phone_prefix_click");
    }

    public static void trackInputOldPhoneGetCode(Context context) {
        track(context, "input_old_phone_get_code");
    }

    public static void trackInputOldPhoneSubmit(Context context) {
        track(context, "input_old_phone_submit");
    }

    /**
     * These are the events of the step that binds the new phone number.
     */
    public static void trackBindNewPhoneShow(Context context) {
        track(context, "bind_new_phone_show");
    }

    public static void trackBindNewPhonePrefixClick(Context context) {
        track(context, "bind_new_phone_prefix_click");
    }

    public static void trackBindNewPhoneGetCode(Context context) {
        track(context, "bind_new_phone_get_code");
    }

    public static void trackBindNewPhoneSubmit(Context context) {
        track(context, "bind_new_phone_submit");
    }
}
