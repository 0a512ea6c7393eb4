/*
 * Forwards each tap on the view it is attached to, the banner logo, to the banner's openBanner.
 */
package tuba.tools.ads;

import android.view.View;

class ActionClickListener
        implements View.OnClickListener {


    private final FullScreenBanner_ banner;

    ActionClickListener(final FullScreenBanner_ banner) {
        this.banner = banner;
    }

    @Override
    public void onClick(View view) {
        banner.openBanner();
    }
}
