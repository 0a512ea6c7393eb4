/*
 * Runnable that opens the table activity's save-diff dialog for the given path when run.
 */
package tuba.tools;

class ShowSaveDiffRunnable implements Runnable {
    final HexTableActivity activity;
    final String path;

    ShowSaveDiffRunnable(HexTableActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void run() {
        activity.showSaveDiffDialog(path);
    }
}
