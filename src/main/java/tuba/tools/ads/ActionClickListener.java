package tuba.tools.ads;

import android.view.View;

/**
 * Opens the banner target on click.
 */
class ActionClickListener
        implements View.OnClickListener {


    private final FullScreenBanner_ banner;

    ActionClickListener(final FullScreenBanner_ dialog) {
        banner = dialog;
    }

    @Override
    public void onClick(View view) {
        banner.openBanner();
    }
}
