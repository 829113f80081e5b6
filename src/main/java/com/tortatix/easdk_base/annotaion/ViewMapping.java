/*
 * Marks a field for ViewMappingUtils.bind, which resolves the resource named str_ID of kind type
 * and stores the matching view in it.
 */
package com.tortatix.easdk_base.annotaion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a view field to the resource named str_ID of the given type; ViewMappingUtils binds it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewMapping {
    String str_ID();

    String type();
}
