// Stand-in for the ad statistics tracker library (not the real one): its tracker logs each event.
package com.tortatix.ad_statistics;

import android.util.Log;

import java.util.HashMap;

public class AdStatistics {

    private static final AdStatistics INSTANCE = new AdStatistics();

    private final Tracker tracker = new Tracker();

    public static AdStatistics getInstance() {
        return INSTANCE;
    }

    public Tracker getTracker() {
        return tracker;
    }

    public static class Tracker {

        public void trackEvent(String eventName, HashMap<String, Object> eventValue) {
            Log.i("AdStatistics", eventName + " " + eventValue);
        }
    }
}
