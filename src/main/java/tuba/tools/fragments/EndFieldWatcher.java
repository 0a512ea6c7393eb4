/*
 * Turns hex text typed into the mark end field into the end of the table's marked section, then
 * scrolls so that end sits mid-table.
 */
package tuba.tools.fragments;

import android.text.Editable;
import android.text.TextWatcher;

import tuba.tools.block.EmptyBlock;

class EndFieldWatcher implements TextWatcher {
    final HexEditorFragment fragment;

    EndFieldWatcher(HexEditorFragment fragment) {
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

        // 입력 필드의 hexa 값을 long 값으로 파싱
        try {
            long l = Long.parseLong(s.toString(), 16);

            // The end is clamped so it is never below the start. Text that does not parse as hex
            // leaves the end unchanged, but the mark is still reapplied and the table still
            // scrolls.
            block.setEnd(l < block.getStart() ? block.getStart() : l);

        } catch (NumberFormatException e) {
            // hexa 값으로 파싱 불가일 경우 무시
        }

        fragment.hexTable.setMarkedSection(block);

        // Example: end 0x200 (512) with 20 rows of 16 columns gives 512 - 10 * 16 = 352. A
        // negative result seeks to 0.
        long scrollOffset = block.getEnd() - (fragment.hexTable.getRows() / 2) * fragment.hexTable.getColumns();

        fragment.hexTable.seekTo(scrollOffset >= 0 ? scrollOffset : 0);
    }
}
