/*
 * Finishes the diff activity as soon as the dialog it is attached to is dismissed, whatever
 * dismissed it.
 */
package tuba.tools;

import android.content.DialogInterface;

class FinishOnDismissListener implements DialogInterface.OnDismissListener {
    final HexDiffActivity activity;

    FinishOnDismissListener(HexDiffActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        activity.finish();
    }
}
