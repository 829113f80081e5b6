/*
 * Null and "" count as empty; whitespace does not.
 */
package com.tortatix.easdk_base.utils;

public final class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
