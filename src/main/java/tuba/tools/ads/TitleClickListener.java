/*
 * Forwards taps on the banner title to openBanner, so title and logo trigger the same action.
 */
package tuba.tools.ads;

import android.view.View;

class TitleClickListener
        implements View.OnClickListener {


    private final FullScreenBanner_ banner;

    TitleClickListener(final FullScreenBanner_ banner) {
        this.banner = banner;
    }

    @Override
    public void onClick(View view) {
        banner.openBanner();
    }
}
