/*
 * When a document is open, starts a diff-load task with the current document's path and the given
 * path; otherwise does nothing.
 */
package tuba.tools;

class LoadDiffRunnable implements Runnable {
    final HexTableActivity activity;
    final String path;

    LoadDiffRunnable(HexTableActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void run() {
        if (activity.getCurrentDocument() != null) {
            new LoadDiffTask(activity).execute(new String[]{activity.getCurrentDocument().getPath(), path});
        }
    }
}
