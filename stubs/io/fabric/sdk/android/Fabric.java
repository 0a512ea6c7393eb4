// Stand-in for Fabric: with(context, kits) only notes in android.util.Log which kits the app started.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static final String TAG = "Fabric";

    public static Fabric with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i(TAG, "Started " + kit.getClass().getSimpleName() + " for " + context.getPackageName());
        }
        return new Fabric();
    }
}
