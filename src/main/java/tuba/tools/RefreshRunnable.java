package tuba.tools;

/**
 * Runs the diff refresh when this runnable is scheduled.
 */
class RefreshRunnable implements Runnable {
    final HexDiffActivity_ activity;

    RefreshRunnable(HexDiffActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        HexDiffActivity_.callSuperDismissProgress(activity);
    }
}
