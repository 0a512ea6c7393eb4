/*
 * Copies each selection change from the hex table into the fragment's start and end mark fields as
 * padded hex text, but only while an action mode is active.
 */
package tuba.tools.fragments;

import android.view.View;

import tuba.tools.filechooser.ByteUtils;
import tuba.tools.ui.OnItemSelectedListener;

class ActionSelectionListener implements OnItemSelectedListener {
	final ActionModeCallback actionCallback;

    ActionSelectionListener(ActionModeCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    @Override
    public void onItemSelected(View view, long start, long end) {
        if (actionCallback.fragment.actionMode != null) {
            actionCallback.fragment.endMarkField.setSelected(false);
            // The fields' watchers are paused so that writing the text here does not fire them
            // back, and each one is resumed only if it was being watched before.
            boolean startWatched = actionCallback.fragment.stopWatchingStartField(actionCallback.fragment.startMarkField);
            boolean endWatched = actionCallback.fragment.stopWatchingEndField(actionCallback.fragment.endMarkField);
            // The cursor position is saved before setText and put back afterwards, so rewriting
            // the text does not move it.
            int start_sel = actionCallback.fragment.startMarkField.getSelectionStart();
            actionCallback.fragment.startMarkField.setText(ByteUtils.toHexPadded(start, 4));
            actionCallback.fragment.startMarkField.setSelection(start_sel);
            int end_sel = actionCallback.fragment.endMarkField.getSelectionStart();
            actionCallback.fragment.endMarkField.setText(ByteUtils.toHexPadded(end, 4));
            actionCallback.fragment.endMarkField.setSelection(end_sel);
            if (startWatched)
                actionCallback.fragment.startWatchingStartField(actionCallback.fragment.startMarkField);
            if (endWatched)
                actionCallback.fragment.startWatchingEndField(actionCallback.fragment.endMarkField);
        }
    }
}
