package tuba.tools;

import tuba.tools.ui.OnIdChangedListener;

/**
 * Moves the secondary table to the given offset, keeping both diff views in step.
 */
class SecondaryOffsetListener implements OnIdChangedListener {
    final HexDiffActivity activity;

    SecondaryOffsetListener(HexDiffActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIdChanged(long j) {
        activity.secondaryFragment.getHexTable().seekTo(j);
    }
}
