package tuba.tools.fragments;

import android.view.View;

import tuba.tools.block.EmptyBlock;
import tuba.tools.filechooser.ByteUtils;

/**
 * While the end field is focused, endFieldWatcher updates the mark end. On focus loss it is removed
 * before the text is reset to the end offset.
 */
class EndFieldFocusListener implements View.OnFocusChangeListener {
    final HexEditorFragment fragment;

    EndFieldFocusListener(HexEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            fragment.stopWatchingEndField(fragment.endMarkField);

            EmptyBlock block = fragment.hexTable.getMarkedSection();

            String str = ByteUtils.toHexPadded(block.getEnd(), 4);

            fragment.endMarkField.setText(str);
        } else {
            fragment.startWatchingEndField(fragment.endMarkField);
        }
    }
}
