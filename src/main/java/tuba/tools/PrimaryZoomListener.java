package tuba.tools;

import tuba.tools.ui.OnIndexChangedListener;

/**
 * Applies the primary table's column zoom to the secondary diff table.
 */
class PrimaryZoomListener implements OnIndexChangedListener {
    final HexDiffActivity activity;

    PrimaryZoomListener(HexDiffActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIndexChanged(int columns) {
        activity.secondTable.getTable().setZoomColumns(columns);
    }
}
