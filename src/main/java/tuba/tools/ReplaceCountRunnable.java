/*
 * Updates the search task's progress message with the replacements made so far, formatted into a
 * string resource.
 */
package tuba.tools;

import tuba.tools.hexfull.R;

class ReplaceCountRunnable implements Runnable {
    final SearchTask task;

    ReplaceCountRunnable(SearchTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.setMessage(String.format(task.tableActivity.getString(R.string.replaced_occurences), task.replaceCount));
    }
}
