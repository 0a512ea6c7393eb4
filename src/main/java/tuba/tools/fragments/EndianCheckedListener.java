/*
 * Sets the static HexEditorFragment.byteOrder from the checked radio id, button_be to 0 and
 * button_le to 1, then refreshes the editor; any other id leaves the value unchanged.
 */
package tuba.tools.fragments;

import android.widget.RadioGroup;

import tuba.tools.hexfull.R;

class EndianCheckedListener implements RadioGroup.OnCheckedChangeListener {


    private final HexEditorFragment fragment;

    EndianCheckedListener(final HexEditorFragment editorFragment) {
        this.fragment = editorFragment;
    }

    @Override
    public void onCheckedChanged(final RadioGroup radioGroup, final int checkedId) {
        if (checkedId == R.id.button_be) {
            HexEditorFragment.byteOrder = 0;
        } else if (checkedId == R.id.button_le) {
            HexEditorFragment.byteOrder = 1;
        }
        fragment.refreshEditor();
    }
}
