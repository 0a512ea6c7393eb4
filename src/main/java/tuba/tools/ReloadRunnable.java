package tuba.tools;

/**
 * Runs the diff reload when this runnable is scheduled.
 */
class ReloadRunnable implements Runnable {
    final HexDiffActivity_ activity;

    ReloadRunnable(HexDiffActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        HexDiffActivity_.callSuperShowProgress(activity);
    }
}
