/*
 * Builds an event map for each call and hands it to the AdStatistics tracker. All events share the
 * static player id from setPlayerId, so it must be set before tracking; until then events carry
 * null.
 */
package com.tortatix.easdk_lib.track;

import android.content.Context;

import com.tortatix.ad_statistics.AdStatistics;

import java.util.HashMap;

/**
 * Passes the player's purchases and new players to the AdStatistics tracker, each with the current
 * player id.
 */
public final class PlayerInfoHelper {

    private static String playerId;

    public static void setPlayerId(Context context, String id) {
        playerId = id;
    }

    public static void trackPurchase(Context context, String uid, String roleId, String serverId, double amount,
            String currency, String contentId, String channel) {
        send("purchase", "uid", uid, "roleId", roleId, "serverId", serverId, "amount", amount,
                "currency", currency, "contentId", contentId, "channel", channel);
    }

    public static void logFirstPurchase(Context context, String uid, String roleId, String serverId, double amount,
            String contentId, String currency) {
        send("first_purchase", "uid", uid, "roleId", roleId, "serverId", serverId, "amount", amount,
                "contentId", contentId, "currency", currency);
    }

    public static void onNewPlayer(Context context, String newPlayerId, String loginType) {
        send("new_player", "newPlayerId", newPlayerId, "loginType", loginType);
    }

    /**
     * Returns without sending when the tracker is null, so events made before it exists are
     * dropped, not queued.
     */
    private static void send(String eventName, Object... keyValues) {
        AdStatistics.Tracker tracker = AdStatistics.getInstance().getTracker();
        if (tracker == null) {
            return;
        }
        HashMap<String, Object> value = new HashMap<>();
        // Added first, so a pair whose key is playerId would overwrite it.
        value.put("playerId", playerId);
        // keyValues alternates keys and values. Keys must be Strings and the count must be even,
        // or the cast or the index throws. A double amount arrives boxed as a Double.
        for (int i = 0; i < keyValues.length; i += 2) {
            value.put((String) keyValues[i], keyValues[i + 1]);
        }
        tracker.trackEvent(eventName, value);
    }
}
