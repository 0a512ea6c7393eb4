/*
 * Handles the Cancel button of the fill-by-value dialog by undoing what a pending paste set up: it
 * clears the selection, returns the table to mode 0, hides the position marker and redraws.
 */
package tuba.tools.fragments;

import android.content.DialogInterface;

class CancelPasteListener implements DialogInterface.OnClickListener {
	final ActionModeCallback actionCallback;

    CancelPasteListener(ActionModeCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        actionCallback.fragment.hexTable.clearSelection();
        actionCallback.fragment.hexTable.setMode(0);
        actionCallback.fragment.hexView.hidePosMarker();
        actionCallback.fragment.hexTable.invalidate();
    }
}
