/*
 * Turns hex text typed into the mark start field into the start of the table's marked section,
 * then scrolls so that start sits mid-table.
 */
package tuba.tools.fragments;

import android.text.Editable;
import android.text.TextWatcher;

import tuba.tools.block.EmptyBlock;

class StartFieldWatcher implements TextWatcher {
    final HexEditorFragment fragment;

    StartFieldWatcher(HexEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        EmptyBlock block = fragment.hexTable.getMarkedSection();

        try {
            long l = Long.parseLong(s.toString(), 16);

            // The start is clamped so it never exceeds the end. Unparsable text leaves the start
            // unchanged, but the mark is still reapplied and the table still scrolls.
            block.setStart(l > block.getEnd() ? block.getEnd() : l);

        } catch (NumberFormatException e) {
            // hexa 값으로 파싱 불가일 경우 무시
        }

        fragment.hexTable.setMarkedSection(block);

        // Example: start 0x100 (256) with 20 rows of 16 columns gives 256 - 160 = 96. A negative
        // result seeks to 0.
        long scrollOffset = block.getStart() - (fragment.hexTable.getRows() / 2) * fragment.hexTable.getColumns();

        fragment.hexTable.seekTo(scrollOffset >= 0 ? scrollOffset : 0);
    }
}
