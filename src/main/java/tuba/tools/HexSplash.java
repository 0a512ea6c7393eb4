/*
 * Splash screen whose next screen is HexActivity_; createNextIntent returns an intent built for
 * this context.
 */
package tuba.tools;

import android.content.Intent;

import tuba.tools.hexfull.HexActivity_;

public class HexSplash extends Splash {

    @Override
    protected Intent createNextIntent() {
        // get() returns the builder's intent
        return HexActivity_.intent(this).get();
    }
}
