/*
 * Relays a click on the browse view to the dialog's browse listener, passing the dialog and index
 * 0, and ignores it when none is set.
 */
package tuba.tools;

import android.view.View;

class BrowseClickListener implements View.OnClickListener {
    final SelectFileDialog dialog;

    BrowseClickListener(SelectFileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog.browseListener != null) {
            dialog.browseListener.onClick(dialog.getDialog(), 0);
        }
    }
}
