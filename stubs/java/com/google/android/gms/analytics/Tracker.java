/*
 * Stand-in for Google Analytics' Tracker: each hit it is sent is written to the log.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private String screenName;

    /**
     * Does nothing here, unlike the library.
     */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.i("GAv4", "screen=" + screenName + " " + params);
    }
}
