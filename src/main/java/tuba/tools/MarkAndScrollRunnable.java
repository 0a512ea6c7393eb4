/*
 * Highlights a found block in the hex table and scrolls the table to the block's start offset.
 */
package tuba.tools;

import tuba.tools.block.EmptyBlock;
import tuba.tools.ui.HexTable;

class MarkAndScrollRunnable implements Runnable {
    final SearchTask task;
    final HexTable table;
    final EmptyBlock result;

    MarkAndScrollRunnable(SearchTask task, HexTable table, EmptyBlock result) {
        this.task = task;
        this.table = table;
        this.result = result;
    }

    @Override
    public void run() {
        table.setMarkedSection(result);
        table.seekTo(result.getStart());
    }
}
