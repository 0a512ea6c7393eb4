/*
 * Runnable that passes the given item list to the diff activity's superclass showDiff, through the
 * generated class's static helper.
 */
package tuba.tools;

import java.util.ArrayList;

class ListUpdateRunnable implements Runnable {
    final HexDiffActivity_ activity;
    final ArrayList items;

    ListUpdateRunnable(HexDiffActivity_ activity, ArrayList items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void run() {
        HexDiffActivity_.callSuperShowDiff(activity, items);
    }
}
