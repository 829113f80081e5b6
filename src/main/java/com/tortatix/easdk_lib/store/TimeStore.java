/*
 * Stores the server clock offset in its own SharedPreferences file. PhoneApi adds it to the device
 * time for each request's time param.
 */
package com.tortatix.easdk_lib.store;

import android.content.Context;

/**
 * The difference between the server's clock and this device's, in milliseconds.
 */
public final class TimeStore {

    private static final String PREFS = "ea_time_store";

    public static void saveTimeOffset(Context context, long offset) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong("offset", offset).apply();
    }

    public static long getTimeOffset(Context context) {
        // Returns 0 until saveTimeOffset runs, so requests then use the device clock unchanged.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong("offset", 0);
    }
}
