/*
 * Writes to Android's log under one tag. Debug and info are dropped until setDebugEnabled(true),
 * while error always writes.
 */
package com.tortatix.easdk_base.utils;

import android.util.Log;

/**
 * SDK log: debug and info lines only while debug logging is on, errors always.
 */
public final class LogUtils {

    private static final String TAG = "EASdk";

    /**
     * Starts false, so only errors are logged until it is switched on.
     */
    private static boolean debugEnabled;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void debug(String msg) {
        if (debugEnabled) {
            Log.d(TAG, msg);
        }
    }

    public static void info(String msg) {
        if (debugEnabled) {
            Log.i(TAG, msg);
        }
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
