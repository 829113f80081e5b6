/*
 * Fills the @ViewMapping fields of an object reflectively, from its own class up to Object, with
 * the views it finds in a root view.
 */
package com.tortatix.easdk_base.utils;

import android.view.View;

import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.common.ResourceUtils;

import java.lang.reflect.Field;

public final class ViewMappingUtils {

    /**
     * Sets each @ViewMapping field of target, and of its superclasses, to the view of that resource
     * name inside root.
     */
    public static void bind(Object target, View root) {
        // Superclass fields are included, so a BaseFragment subclass also gets mappings declared
        // in its parents.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                ViewMapping mapping = field.getAnnotation(ViewMapping.class);
                if (mapping == null) {
                    continue;
                }
                // Lets private fields be set.
                field.setAccessible(true);
                try {
                    // An unknown name gives id 0, and a view not in root gives null. Either way
                    // the field is set to whatever findViewById returns for that id.
                    field.set(target, root.findViewById(ResourceUtils.getIdentifier(root.getContext(), mapping.str_ID(), mapping.type())));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
