package tuba.tools;

import tuba.tools.ui.OnIndexChangedListener;

/**
 * Applies the secondary table's column zoom to the primary diff table.
 */
class SecondaryZoomListener implements OnIndexChangedListener {
    final HexDiffActivity activity;

    SecondaryZoomListener(HexDiffActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIndexChanged(int columns) {
        activity.firstTable.getTable().setZoomColumns(columns);
    }
}
