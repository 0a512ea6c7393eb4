/*
 * Forwards each tap on the banner's close view to closeBanner, which finishes the activity.
 */
package tuba.tools.ads;

import android.view.View;

class CloseClickListener
        implements View.OnClickListener {


    private final FullScreenBanner_ banner;

    CloseClickListener(final FullScreenBanner_ banner) {
        this.banner = banner;
    }

    @Override
    public void onClick(View view) {
        banner.closeBanner();
    }
}
