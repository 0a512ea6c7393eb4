/*
 * Closes the activity held by the given LicenseCallback when a dialog button is pressed, as the
 * not-licensed dialog's OK does.
 */
package tuba.tools.hexfull;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
	final LicenseCallback callback;

    FinishClickListener(LicenseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.activity.finish();
    }
}
