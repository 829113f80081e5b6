/*
 * Maps resource names to ids at run time within the context's own package; all the typed getters
 * go through getIdentifier.
 */
package com.tortatix.easdk_base.common;

import android.content.Context;

/**
 * Looks resources up by name, so the SDK's code needs no R class of the host app.
 */
public final class ResourceUtils {

    public static int getIdentifier(Context context, String name, String type) {
        // Resources.getIdentifier returns 0 when no resource has that name, and the typed getters
        // pass that 0 on.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(Context context, String name) {
        // A missing name gives id 0, on which Context.getString throws.
        return context.getString(getIdentifier(context, name, "string"));
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }
}
