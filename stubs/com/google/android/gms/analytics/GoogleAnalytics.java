// Stand-in for Google Analytics' GoogleAnalytics: hands out trackers whose hits go to android.util.Log.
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
     * The configuration resource is only accepted; there is no property id to send hits to.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
