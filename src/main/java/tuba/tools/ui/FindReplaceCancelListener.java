/*
 * Handles the negative button of a FindReplaceDialog alert by dismissing the DialogInterface that
 * reported the click.
 */
package tuba.tools.ui;

import android.content.DialogInterface;

class FindReplaceCancelListener implements DialogInterface.OnClickListener{
    final FindReplaceDialog dialog;

    FindReplaceCancelListener(FindReplaceDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
