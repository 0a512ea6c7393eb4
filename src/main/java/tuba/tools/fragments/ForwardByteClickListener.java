/*
 * Passes taps on nextByteButton to onButtonClick, the same method prevByteButton's listener calls,
 * with the tapped view as argument.
 */
package tuba.tools.fragments;

import android.view.View;

class ForwardByteClickListener
        implements View.OnClickListener {


    private final HexTableFragment_ fragment;

    ForwardByteClickListener(final HexTableFragment_ tableFragment) {
        fragment = tableFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onButtonClick(view);
    }
}
