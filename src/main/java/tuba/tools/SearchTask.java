/*
 * Runs a byte search or replace on the current fragment in the background behind a progress
 * dialog. With no replacement it finds one match; with a replacement it replaces one match or, in
 * replace-all mode, repeats until no match remains, counting each replacement. showResult toasts
 * the outcome and, for a single hit, posts a runnable that marks and scrolls to it.
 */
package tuba.tools;

import android.content.DialogInterface;
import android.widget.Toast;

import tuba.tools.block.EmptyBlock;
import tuba.tools.filechooser.ProgressTask;
import tuba.tools.hexfull.R;
import tuba.tools.ui.HexTable;

class SearchTask extends ProgressTask {
    private byte[] pattern;
    private byte[] replacement;
    private boolean forward;
    private boolean replaceAll;
    /**
     * Written by the background loop and read by UI-thread runnables, hence volatile.
     */
    volatile int replaceCount;
    final HexTableActivity tableActivity;

    @Override
    protected Object doInBackground(Object[] params) {
        return search((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((EmptyBlock) result);
    }

    public SearchTask(HexTableActivity activity, boolean forward, boolean replaceAll, byte[] pattern, byte[] replacement) {
        // A null replacement selects the search title and search mode.
        super(activity, activity.getString(replacement == null ? R.string.search : R.string.replace), false);
        tableActivity = activity;
        this.pattern = pattern;
        this.replacement = replacement;
        this.forward = forward;
        this.replaceAll = replaceAll;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Closing the dialog cancels the search or replace that the table's data is running.
        tableActivity.getCurrentFragment().getTable().cancelProvider();
    }

    protected EmptyBlock search(Void... voids) {
        EmptyBlock result;
        if (replacement == null) {
            result = tableActivity.getCurrentFragment().searchBytes(pattern, forward);
        } else if (replaceAll) {
            do {
                result = tableActivity.getCurrentFragment().replaceBytes(pattern, replacement, forward);
                if (result != null) {
                    replaceCount++;
                    // Each replacement posts a fresh runnable so the progress message shows the
                    // running count.
                    tableActivity.runOnUiThread(new ReplaceCountRunnable(this));
                }
            } while (result != null);
            // Replace-all always returns null; showResult relies on replaceCount instead.
            result = null;
        } else {
            result = tableActivity.getCurrentFragment().replaceBytes(pattern, replacement, forward);
        }
        return result;
    }

    protected void showResult(EmptyBlock result) {
        super.onPostExecute(result);
        // A replace-all that changed nothing falls through to the not-found toast; a found block
        // toasts its start in hex, e.g. offset 496 as #1f0.
        if (result == null && replaceAll && replaceCount > 0) {
            Toast.makeText(activity, String.format(tableActivity.getString(R.string.made_replaces), replaceCount), Toast.LENGTH_SHORT).show();
        } else if (result != null) {
            Toast.makeText(activity, activity.getString(R.string.find_at) + " : (#" + Long.toHexString(result.getStart()) + ")", Toast.LENGTH_SHORT).show();
            HexTable table = tableActivity.getCurrentFragment().getTable();
            // Posted to the table's message queue rather than run directly.
            table.post(new MarkAndScrollRunnable(this, table, result));
        } else {
            Toast.makeText(activity, R.string.not_found, Toast.LENGTH_SHORT).show();
        }
    }
}
