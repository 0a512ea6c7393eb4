package tuba.tools;

import tuba.tools.ui.OnIdChangedListener;

/**
 * Moves the secondary table to the primary one's offset, keeping both diff views in step.
 */
class PrimaryOffsetListener implements OnIdChangedListener {
    final HexDiffActivity activity;

    PrimaryOffsetListener(HexDiffActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIdChanged(long offset) {
        activity.secondTable.getTable().seekTo(offset);
    }
}
