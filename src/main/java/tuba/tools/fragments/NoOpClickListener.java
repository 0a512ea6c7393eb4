/*
 * Does nothing on click; it only gives the dialog a positive button, whose real handler is
 * installed once the dialog has been shown.
 */
package tuba.tools.fragments;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
	final ActionModeCallback actionCallback;

    NoOpClickListener(ActionModeCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
