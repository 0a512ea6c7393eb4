/*
 * Positive-button handler for the file dialog that hands the click to the dialog's positive
 * listener; with none set the click does nothing here.
 */
package tuba.tools;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener {
    final SelectFileDialog dialog;

    OkClickListener(SelectFileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (dialog.positiveListener != null) {
            dialog.positiveListener.onClick(dialogInterface, i);
        }
    }
}
