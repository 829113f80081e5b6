/*
 * Resolves colours and drawables by id through the context's theme, so theme attributes inside
 * them resolve.
 */
package com.tortatix.easdk_base.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class ResourceCompat {

    public static int getColor(Context context, int id) {
        return context.getResources().getColor(id, context.getTheme());
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getResources().getDrawable(id, context.getTheme());
    }
}
