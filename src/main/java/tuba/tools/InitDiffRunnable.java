/*
 * Builds a diff of the activity's first and second files, stores it on the activity, then starts
 * the activity's diff run.
 */
package tuba.tools;

import tuba.tools.block.DiffBuilder;

class InitDiffRunnable implements Runnable {
    final HexDiffActivity activity;

    InitDiffRunnable(HexDiffActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The diff must exist before runDiff reads it.
        activity.diffTask = new DiffBuilder(activity.firstFile, activity.secondFile);
        activity.runDiff();
    }
}
