package tuba.tools.fragments;

import android.view.View;

import tuba.tools.block.EmptyBlock;
import tuba.tools.filechooser.ByteUtils;

/**
 * While the start field is focused, startFieldWatcher updates the mark start from it. On focus loss the
 * watcher is removed before the field is reset, so that reset does not feed back.
 */
class StartFieldFocusListener implements View.OnFocusChangeListener {
    final HexEditorFragment fragment;

    StartFieldFocusListener(HexEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            fragment.stopWatchingStartField(fragment.startMarkField);

            EmptyBlock block = fragment.hexTable.getMarkedSection();

            String str = ByteUtils.toHexPadded(block.getStart(), 4);

            fragment.startMarkField.setText(str);
        } else {
            fragment.startWatchingStartField(fragment.startMarkField);
        }
    }
}
