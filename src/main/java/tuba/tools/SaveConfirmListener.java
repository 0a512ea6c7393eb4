/*
 * Dialog button handler that, when a document is open, starts a save task exporting it to the path
 * typed in the file dialog; the dialog is dismissed either way.
 */
package tuba.tools;

import android.content.DialogInterface;

class SaveConfirmListener implements DialogInterface.OnClickListener {
    final HexTableActivity activity;
    final SelectFileDialog dialog;

    SaveConfirmListener(HexTableActivity activity, SelectFileDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (activity.getCurrentDocument() != null) {
            new SaveFileTask(activity).execute(new String[]{activity.getCurrentDocument().getPath(), dialog.getFilePath()});
        }
        dialogInterface.dismiss();
    }
}
