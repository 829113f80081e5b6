/*
 * Shows short toasts. Each getInstance call builds a new instance, which keeps only the
 * application context, so no activity is held.
 */
package com.tortatix.easdk_base.utils;

import android.content.Context;
import android.widget.Toast;

public final class ToastManager {

    private final Context context;

    private ToastManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ToastManager getInstance(Context context) {
        return new ToastManager(context);
    }

    public void makeCommonToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
