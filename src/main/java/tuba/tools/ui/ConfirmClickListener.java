/*
 * Handles the positive button by calling submit on the stored ByteInputDialog fragment, not on the
 * DialogInterface parameter of the same name.
 */
package tuba.tools.ui;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener{
    final ByteInputDialog dialog;

    ConfirmClickListener(ByteInputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.submit();
    }
}
