package tuba.tools;

import tuba.tools.ui.SearchCallback;

/**
 * Starts a search task from the search dialog's input.
 */
class SearchDialogListener implements SearchCallback {
    final HexTableActivity activity;

    SearchDialogListener(HexTableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSearch(byte[] pattern, byte[] replacement, boolean backward, boolean all) {
        // The dialog's backward box is turned into the task's forward flag; all is replaceAll.
        new SearchTask(activity, !backward, all, pattern, replacement).execute(new Void[0]);
    }
}
