/*
 * Stores the chosen unit width in bytes in the static HexEditorFragment.byteLength (button_byte 1,
 * button_short 2, button_int 4), then refreshes the editor.
 */
package tuba.tools.fragments;

import android.widget.RadioGroup;

import tuba.tools.hexfull.R;

class UnitSizeCheckedListener
        implements RadioGroup.OnCheckedChangeListener {


    private final HexEditorFragment fragment;

    UnitSizeCheckedListener(final HexEditorFragment editorFragment) {
        fragment = editorFragment;
    }

    @Override
    public void onCheckedChanged(final RadioGroup radioGroup, final int checkedId) {
        if (checkedId == R.id.button_byte) {
            HexEditorFragment.byteLength = 1;
        } else if (checkedId == R.id.button_short) {
            HexEditorFragment.byteLength = 2;
        } else if (checkedId == R.id.button_int) {
            HexEditorFragment.byteLength = 4;
        }
        // Runs even for an unmatched id; since byteLength is static, the width applies to every
        // editor fragment.
        fragment.refreshEditor();
    }
}
