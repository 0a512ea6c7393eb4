/*
 * Dialog button handler that starts file browsing with request code 3 and the stored text, then
 * dismisses the dialog that was clicked.
 */
package tuba.tools;

import android.content.DialogInterface;

class BrowseSaveDiffListener implements DialogInterface.OnClickListener {
    final HexTableActivity activity;
    final String text;

    BrowseSaveDiffListener(HexTableActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.startFileBrowse(3, text);
        dialogInterface.dismiss();
    }
}
