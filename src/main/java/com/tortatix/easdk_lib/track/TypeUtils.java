/*
 * Maps login type codes to tracking names; null and any unlisted code, such as "ge", become
 * "guest".
 */
package com.tortatix.easdk_lib.track;

/**
 * Turns the SDK's short login type codes into the names used in tracking.
 */
public final class TypeUtils {

    public static String toLoginType(String type) {
        switch (type == null ? "" : type) {
            case "au":
                return "phone";
            case "fb":
                return "facebook";
            case "google":
                return "google";
            default:
                return "guest";
        }
    }

    /**
     * Bind types share the login mapping, so "au" also gives "phone" here.
     */
    public static String toBindType(String type) {
        return toLoginType(type);
    }
}
