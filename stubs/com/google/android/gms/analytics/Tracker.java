// Stand-in for Google Analytics' Tracker: each hit is written to android.util.Log, nothing goes to the network.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    public static final String TAG = "Analytics";

    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, "screen=" + screenName + " " + hit);
    }
}
