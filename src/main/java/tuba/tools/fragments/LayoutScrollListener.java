/*
 * After each global layout of the hex table, re-centres the edited offset above the panel while
 * that panel is visible.
 */
package tuba.tools.fragments;

import android.view.View;
import android.view.ViewTreeObserver;

class LayoutScrollListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final HexEditorFragment fragment;

    LayoutScrollListener(HexEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        if (fragment.slidePanel.getVisibility() == View.VISIBLE) {
            fragment.scrollToOffset(fragment.offset);
        }
    }
}
