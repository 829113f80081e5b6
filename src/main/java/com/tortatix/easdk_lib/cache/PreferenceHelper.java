/*
 * Keeps the SDK's flags and times in one private SharedPreferences file, which every method
 * reopens through prefs. Writes use apply, so a new value can be read at once but reaches disk
 * later. The legal terms flags work together: saveLegalTermsVersion sets the updated flag,
 * updateLegalTermsState clears it and isLegalTermsUpdated reads it.
 */
package com.tortatix.easdk_lib.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The SDK's flags: login, legal terms, token login and login times.
 */
public final class PreferenceHelper {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ea_sdk_prefs", Context.MODE_PRIVATE);
    }

    public static void saveLoginState(Context context, boolean isLogon) {
        prefs(context).edit().putBoolean("login_state", isLogon).apply();
    }

    public static void setLegalTermsAgreed(Context context) {
        prefs(context).edit().putBoolean("legal_terms_agreed", true).apply();
    }

    public static boolean isLegalTermsAgreed(Context context) {
        // False until setLegalTermsAgreed runs. Nothing here sets it back to false.
        return prefs(context).getBoolean("legal_terms_agreed", false);
    }

    public static boolean isLegalTermsUpdated(Context context) {
        return prefs(context).getBoolean("legal_terms_updated", false);
    }

    /**
     * The updated terms have been handled.
     */
    public static void updateLegalTermsState(Context context) {
        prefs(context).edit().putBoolean("legal_terms_updated", false).apply();
    }

    /**
     * Keeps the server's terms version; a version other than the one kept marks the terms updated.
     */
    public static void saveLegalTermsVersion(Context context, String version) {
        // Holds no version until one is kept, so the first version ever saved never marks an
        // update.
        String saved = prefs(context).getString("legal_terms_version", "");
        // The new version and the updated flag go into one editor, so both are applied together.
        SharedPreferences.Editor editor = prefs(context).edit().putString("legal_terms_version", version);
        // Examples: kept "2" and server "3" marks updated; kept "3" and server "3" changes
        // nothing; nothing kept and server "3" is not marked.
        if (!TextUtils.isEmpty(saved) && !saved.equals(version)) {
            editor.putBoolean("legal_terms_updated", true);
        }
        editor.apply();
    }

    public static void setTokenLoginEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("token_login", enabled).apply();
    }

    public static boolean isTokenLoginEnabled(Context context) {
        return prefs(context).getBoolean("token_login", false);
    }

    public static void setLoginBeginTime(Context context, String time) {
        prefs(context).edit().putString("login_begin_time", time).apply();
    }

    public static String getLoginBeginTime(Context context) {
        // Empty when never set. Times are stored as whatever string the caller passes.
        return prefs(context).getString("login_begin_time", "");
    }

    public static void setLoginFinishTime(Context context, String time) {
        prefs(context).edit().putString("login_finish_time", time).apply();
    }

    public static String getLoginFinishTime(Context context) {
        return prefs(context).getString("login_finish_time", "");
    }

    public static void setLoginRecordTime(Context context, String time) {
        prefs(context).edit().putString("login_record_time", time).apply();
    }
}
