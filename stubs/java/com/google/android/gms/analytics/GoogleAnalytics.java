/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics), which cannot be had here:
 * it hands out trackers that write each hit to the log.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * The config resource is ignored; the tracker is unconfigured.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
