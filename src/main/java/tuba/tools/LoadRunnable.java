package tuba.tools;

/**
 * Shows the save-diff dialog for the given path.
 */
class LoadRunnable implements Runnable {
    final HexTableActivity activity;
    final String path;

    LoadRunnable(HexTableActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void run() {
        activity.showSaveDiffDialog(path);
    }
}
