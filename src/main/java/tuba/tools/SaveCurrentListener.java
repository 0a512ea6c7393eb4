/*
 * Dialog button handler that saves the current document to the path typed in the file dialog, then
 * dismisses it; a path equal to the current one saves in place.
 */
package tuba.tools;

import android.content.DialogInterface;

class SaveCurrentListener implements DialogInterface.OnClickListener {
    final HexTableActivity activity;
    final SelectFileDialog dialog;

    SaveCurrentListener(HexTableActivity activity, SelectFileDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        new SaveCurrentFileTask(activity).execute(new String[]{dialog.getFilePath()});
        dialogInterface.dismiss();
    }
}
