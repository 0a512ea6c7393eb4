/*
 * Runnable that opens the given path in the table activity's hex table when run.
 */
package tuba.tools;

class LoadFileRunnable implements Runnable {
    final HexTableActivity activity;
    final String path;

    LoadFileRunnable(HexTableActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void run() {
        activity.openFileInTable(path);
    }
}
