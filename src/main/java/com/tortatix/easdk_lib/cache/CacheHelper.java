/*
 * Stores two JSON files in the app's private files dir: the login cache and the list of event
 * names already logged. Reads load and parse a file in a background task and hand the result to
 * the caller's callback. Writes serialize on the calling thread, then save in a background task
 * that logs success or failure. Each write replaces its file whole.
 */
package com.tortatix.easdk_lib.cache;

import android.content.Context;

import com.tortatix.easdk_base.utils.AsyncHelper;
import com.tortatix.easdk_base.utils.JsonUtils;
import com.tortatix.easdk_base.utils.LogUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The login cache and the names of the events already tracked, as JSON files in the app's files,
 * read and written off the main thread.
 */
public final class CacheHelper {

    private static final String LOGIN_CACHE = "ea_login_cache";

    private static final String LOGGED_EVENTS = "ea_logged_events";

    /**
     * Parses the login cache file into the given class. The result only reaches the callback,
     * never a return value.
     */
    public static <T> void readCache(Context context, Class<T> type, AsyncHelper.Callback<T> callback) {
        read(context, LOGIN_CACHE, type, callback);
    }

    public static void writeLoginCache(Context context, String encryptJson) {
        write(context, LOGIN_CACHE, encryptJson);
    }

    /**
     * The caller supplies the generic list Type, since a List<String> cannot be named as a Class.
     */
    public static void readLoggedEvents(Context context, Type type, AsyncHelper.Callback<List<String>> callback) {
        read(context, LOGGED_EVENTS, type, callback);
    }

    public static void writeLoggedEvents(Context context, List<String> eventNames) {
        write(context, LOGGED_EVENTS, eventNames);
    }

    /**
     * Reading and parsing both run inside the task given to AsyncHelper, so a missing or
     * unreadable file fails there, not in the caller.
     */
    private static <T> void read(Context context, String name, final Type type, AsyncHelper.Callback<T> callback) {
        final File file = new File(context.getFilesDir(), name);
        AsyncHelper.run(() -> JsonUtils.<T>fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), type), callback);
    }

    private static void write(Context context, String name, Object data) {
        final File file = new File(context.getFilesDir(), name);
        // Serializing here, before the task starts, fixes the data as it is now. Later changes to
        // a passed list are not written.
        final byte[] json = JsonUtils.toJson(data).getBytes(StandardCharsets.UTF_8);
        // Files.write with no options creates the file or truncates it first, so the old content
        // is fully replaced.
        AsyncHelper.run(() -> Files.write(file.toPath(), json), new AsyncHelper.Callback<Object>() {
            @Override
            public void onSuccess(Object result) {
                LogUtils.debug("-CacheHelper- wrote " + file);
            }

            @Override
            public void onError(Throwable throwable) {
                LogUtils.error("-CacheHelper- write " + file + " failed: " + throwable);
            }
        });
    }
}
