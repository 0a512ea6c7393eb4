// Stand-in for the Parse SDK's setup: keeps the keys it is given; there is no Parse server to talk to.
package com.parse;

import android.content.Context;
import android.util.Log;

public class Parse {

    public static final String TAG = "Parse";

    static boolean localDatastore;

    static String applicationId;

    public static void enableLocalDatastore(Context context) {
        localDatastore = true;
    }

    public static void initialize(Context context, String applicationId, String clientKey) {
        Parse.applicationId = applicationId;
        Log.i(TAG, "Initialized " + applicationId + (localDatastore ? " with local datastore" : ""));
    }
}
