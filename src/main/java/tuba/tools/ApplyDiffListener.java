/*
 * Dialog button handler that asks the table activity to start file browsing with request code 2
 * and no preset file name.
 */
package tuba.tools;

import android.content.DialogInterface;

class ApplyDiffListener implements DialogInterface.OnClickListener {
    final HexTableActivity activity;

    ApplyDiffListener(HexTableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.startFileBrowse(2, null);
    }
}
