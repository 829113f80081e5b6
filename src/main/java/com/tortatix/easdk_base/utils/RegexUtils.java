/*
 * Checks that a string is one or more ASCII letters or digits.
 */
package com.tortatix.easdk_base.utils;

public final class RegexUtils {

    /**
     * Letters and digits only.
     */
    public static boolean isValid(String s) {
        // matches needs the whole string to fit, so "" and "a b" fail.
        return s.matches("[A-Za-z0-9]+");
    }
}
