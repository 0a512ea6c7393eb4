/*
 * Dialog button handler that starts file browsing with request code 4 and the stored text, then
 * dismisses the dialog that was clicked.
 */
package tuba.tools;

import android.content.DialogInterface;

class BrowseSaveAsListener implements DialogInterface.OnClickListener {
    final HexTableActivity activity;
    final String text;

    BrowseSaveAsListener(HexTableActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.startFileBrowse(4, text);
        dialogInterface.dismiss();
    }
}
