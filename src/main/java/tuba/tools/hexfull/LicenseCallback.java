/*
 * Receives license check results for HexActivity. Allowed results and application errors are
 * ignored, and only a denial with reason 561 raises a non-cancelable error dialog whose OK closes
 * the activity.
 */
package tuba.tools.hexfull;

import android.app.AlertDialog;

import com.google.android.vending.licensing.LicenseCheckerCallback;

class LicenseCallback implements LicenseCheckerCallback {
	final HexActivity activity;

    LicenseCallback(HexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void allow(int reason) {
        // do nothing
    }

    @Override
    public void dontAllow(int reason) {
        // The dialog is skipped when the activity is already finishing, so none is attached to a
        // window that is going away.
        if (!activity.isFinishing()) {
            if (reason == 561) {
                new AlertDialog.Builder(activity)
                        .setPositiveButton(android.R.string.ok, new FinishClickListener(this))
                        .setMessage(activity.getString(R.string.not_licensed))
                        .setTitle(activity.getString(R.string.error))
                        .setCancelable(false)
                        .create().show();
            }
        }
    }

    @Override
    public void applicationError(int i) {
        // do nothing
    }
}
