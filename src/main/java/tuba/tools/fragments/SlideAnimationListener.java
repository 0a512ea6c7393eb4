/*
 * When the panel's slide-up animation ends, scrolls the table so the edited offset sits in the
 * rows visible above the panel.
 */
package tuba.tools.fragments;

import android.view.animation.Animation;

class SlideAnimationListener implements Animation.AnimationListener {
    final HexEditorFragment fragment;

    SlideAnimationListener(HexEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.scrollToOffset(fragment.offset);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
