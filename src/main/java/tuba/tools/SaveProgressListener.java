/*
 * Relays the document's save progress to its save task, which publishes it as task progress.
 */
package tuba.tools;

import tuba.tools.block.ProgressListener;

class SaveProgressListener implements ProgressListener {
    final SaveCurrentFileTask task;

    SaveProgressListener(SaveCurrentFileTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(int progress) {
        task.reportProgress(progress);
    }
}
