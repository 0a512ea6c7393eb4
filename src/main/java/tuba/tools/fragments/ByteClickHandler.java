/*
 * Tapping a table byte, when no action mode is active and the table has data, opens the edit panel
 * on the value at that byte's offset.
 */
package tuba.tools.fragments;

import android.view.View;

import tuba.tools.ui.OnItemClickListener;

class ByteClickHandler implements OnItemClickListener {
    final HexEditorFragment fragment;

    ByteClickHandler(HexEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, long offset, int count) {
        if (fragment.actionMode == null && fragment.hexTable.getProvider() != null) {
            fragment.offset = offset;
            fragment.showPanel();
            fragment.refreshEditor();
        }
    }
}
