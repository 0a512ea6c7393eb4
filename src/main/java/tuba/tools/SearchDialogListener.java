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
    public void onSearch(byte[] bytes, byte[] bytes2, boolean isLeft, boolean isUp) {
        // The two flags are passed on as forward and replaceAll, in that order.
        new SearchTask(activity, isLeft, isUp, bytes, bytes2).execute(new Void[0]);
    }
}
