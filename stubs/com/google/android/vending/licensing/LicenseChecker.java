// Stand-in for Play licensing's LicenseChecker. No licence server can be reached, so every check is refused:
// checkAccess answers dontAllow(NOT_LICENSED) on the main looper, later, as the real check answers asynchronously.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class LicenseChecker {

    public static final String TAG = "LicenseChecker";

    /**
     * The policy's reason for a refused licence.
     */
    static final int NOT_LICENSED = 561;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
    }

    public void checkAccess(final LicenseCheckerCallback callback) {
        Log.i(TAG, "No licence server: not licensed");
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(NOT_LICENSED);
            }
        });
    }
}
