package tuba.tools;

import tuba.tools.ui.OnIndexChangedListener;

/**
 * Applies the chosen column zoom to the secondary diff table.
 */
class SecondaryZoomListener implements OnIndexChangedListener {
    final HexDiffActivity activity;

    SecondaryZoomListener(HexDiffActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIndexChanged(int i) {
        activity.secondaryFragment.getHexTable().setZoomColumns(i);
    }
}
