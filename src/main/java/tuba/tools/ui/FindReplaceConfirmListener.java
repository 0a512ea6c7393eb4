/*
 * Handles the positive button of a FindReplaceDialog by calling the fragment's submit, which
 * reports the search and the optional replacement.
 */
package tuba.tools.ui;

import android.content.DialogInterface;

class FindReplaceConfirmListener implements DialogInterface.OnClickListener{
    final FindReplaceDialog dialog;

    FindReplaceConfirmListener(FindReplaceDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.submit();
    }
}
