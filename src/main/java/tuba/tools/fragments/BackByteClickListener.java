/*
 * Passes taps on prevByteButton to the fragment's onButtonClick, handing over the tapped view
 * unchanged.
 */
package tuba.tools.fragments;

import android.view.View;

class BackByteClickListener
        implements View.OnClickListener {


    private final HexTableFragment_ fragment;

    BackByteClickListener(final HexTableFragment_ tableFragment) {
        fragment = tableFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onButtonClick(view);
    }
}
