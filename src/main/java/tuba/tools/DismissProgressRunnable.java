package tuba.tools;

/**
 * Dismisses the diff screen's progress dialog when this runnable is scheduled.
 */
class DismissProgressRunnable implements Runnable {
    final HexDiffActivity_ activity;

    DismissProgressRunnable(HexDiffActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The static helper takes the activity as its argument, so this runnable holds the
        // activity until it runs.
        HexDiffActivity_.callSuperDismissProgress(activity);
    }
}
