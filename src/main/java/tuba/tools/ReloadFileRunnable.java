/*
 * Reopens the activity's current file path in the table, reloading the file from disk.
 */
package tuba.tools;

class ReloadFileRunnable implements Runnable {
    final HexTableActivity activity;

    ReloadFileRunnable(HexTableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.openFileInTable(activity.currentFilePath);
    }
}
