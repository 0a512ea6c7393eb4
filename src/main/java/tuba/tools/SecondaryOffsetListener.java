package tuba.tools;

import tuba.tools.ui.OnIdChangedListener;

/**
 * Moves the primary table to the secondary one's offset, keeping both diff views in step.
 */
class SecondaryOffsetListener implements OnIdChangedListener {
    final HexDiffActivity activity;

    SecondaryOffsetListener(HexDiffActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIdChanged(long offset) {
        activity.firstTable.getTable().seekTo(offset);
    }
}
