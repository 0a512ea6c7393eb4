// Stand-in for Parse's anonymous login: with no Parse server to reach, the login is only logged as not sent.
package com.parse;

import android.util.Log;

public class ParseAnonymousUtils {

    public static void logInInBackground() {
        Log.i(Parse.TAG, "Anonymous login for " + Parse.applicationId + " not sent: no server");
    }
}
