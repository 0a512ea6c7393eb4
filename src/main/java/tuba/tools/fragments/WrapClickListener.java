/*
 * Calls hidePanel on the fragment for each tap on the view it is attached to, hidePanelButton.
 */
package tuba.tools.fragments;

import android.view.View;

class WrapClickListener
        implements View.OnClickListener {


    private final HexTableFragment_ fragment;

    WrapClickListener(final HexTableFragment_ tableFragment) {
        fragment = tableFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.hidePanel();
    }
}
