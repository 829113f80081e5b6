/*
 * Keeps one static application context; getContext returns null until setContext has run.
 */
package com.tortatix.easdk_base.app;

import android.content.Context;

/**
 * Holds the application context for code that runs outside a screen.
 */
public final class ContextHolder {

    private static Context context;

    public static void setContext(Context ctx) {
        // Any context works, since only its application context is kept.
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
