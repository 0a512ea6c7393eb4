/*
 * Checks and requests Android runtime permissions. Each request gets a code one higher than the
 * previous, counted across all callers through static state.
 */
package tuba.tools.filechooser;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.SparseIntArray;

public final class PermissionHelper {

    private static SparseIntArray pendingRequests = new SparseIntArray();
    private static int requestCode = 0;

    /**
     * True only when every listed permission is granted; an empty list gives true.
     */
    public static boolean hasPermissions(final Context context, final String ...permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(final Activity context, final String ...permissions) {
        // Records the code under a hash of the joined permission names before the request is sent.
        pendingRequests.put(hashPermissions(permissions), requestCode);

        ActivityCompat.requestPermissions(context, permissions, requestCode);

        // Incremented after the request, so the first request uses code 0.
        requestCode++;
    }

    /**
     * Joins the names in order and hashes the text, so the same names in another order give a
     * different key.
     */
    private static int hashPermissions(String[] permissions) {
        StringBuilder hash = new StringBuilder();
        for(String permission: permissions) {
            hash.append(permission);
        }

        return hash.hashCode();
    }
}
