/*
 * Gives each installation a random id kept in its preferences, and builds the cache key from the
 * package name and that id.
 */
package com.tortatix.easdk_lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class DeviceUtils {

    /**
     * An id made once for this installation and kept in its preferences.
     */
    public static String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ea_device", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        // Only the first call makes and stores an id; apply updates the preferences in memory at
        // once, so later calls read the same value.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    /**
     * The key of this device's encrypted caches.
     */
    public static String getCacheKey(Context context) {
        // For package "a.b" and id "x" the key is "a.b:x".
        return context.getPackageName() + ":" + getDeviceId(context);
    }
}
