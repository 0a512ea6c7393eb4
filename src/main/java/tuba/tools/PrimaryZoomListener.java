package tuba.tools;

import tuba.tools.ui.OnIndexChangedListener;

/**
 * Applies the chosen column zoom to the primary diff table.
 */
class PrimaryZoomListener implements OnIndexChangedListener {
    final HexDiffActivity activity;

    PrimaryZoomListener(HexDiffActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIndexChanged(int i) {
        activity.primaryFragment.getHexTable().setZoomColumns(i);
    }
}
