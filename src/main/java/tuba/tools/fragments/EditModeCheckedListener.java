/*
 * Maps the checked radio id to the static HexEditorFragment.editMode (button_hex 1, button_dec 2,
 * button_ascii 3) and then redraws the editor.
 */
package tuba.tools.fragments;

import android.widget.RadioGroup;

import tuba.tools.hexfull.R;

class EditModeCheckedListener
        implements RadioGroup.OnCheckedChangeListener {


    private final HexEditorFragment fragment;

    EditModeCheckedListener(final HexEditorFragment editorFragment) {
        fragment = editorFragment;
    }

    @Override
    public void onCheckedChanged(final RadioGroup radioGroup, final int checkedId) {
        // editMode is static, so the choice is shared by every editor fragment; an unmatched id
        // keeps the old mode but still refreshes.
        if (checkedId == R.id.button_hex) {
            HexEditorFragment.editMode = 1;
        } else if (checkedId == R.id.button_dec) {
            HexEditorFragment.editMode = 2;
        } else if (checkedId == R.id.button_ascii) {
            HexEditorFragment.editMode = 3;
        }
        fragment.refreshEditor();
    }
}
