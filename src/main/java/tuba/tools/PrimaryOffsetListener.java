package tuba.tools;

import tuba.tools.ui.OnIdChangedListener;

/**
 * Moves the primary table to the given offset, keeping both diff views in step.
 */
class PrimaryOffsetListener implements OnIdChangedListener {
    final HexDiffActivity activity;

    PrimaryOffsetListener(HexDiffActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIdChanged(long j) {
        activity.primaryFragment.getHexTable().seekTo(j);
    }
}
