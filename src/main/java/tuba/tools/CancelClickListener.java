/*
 * Negative-button handler for the file dialog that hands the click to the dialog's negative
 * listener when one is set.
 */
package tuba.tools;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final SelectFileDialog dialog;

    CancelClickListener(SelectFileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (dialog.negativeListener != null) {
            dialog.negativeListener.onClick(dialogInterface, i);
        } else {
            // With no listener set the click only dismisses; a set listener must dismiss on its
            // own.
            dialogInterface.dismiss();
        }
    }
}
