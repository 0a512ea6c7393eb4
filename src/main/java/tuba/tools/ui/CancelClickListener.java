/*
 * Handles the negative button of a ByteInputDialog alert by dismissing the DialogInterface that
 * reported the click.
 */
package tuba.tools.ui;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final ByteInputDialog dialog;

    CancelClickListener(ByteInputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
