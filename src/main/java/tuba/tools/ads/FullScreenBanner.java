/*
 * Activity that shows one promotional banner: an image fetched with Picasso into logo and a text
 * caption, plus an action that opens either a market page for pack or the url in a viewer. The
 * subclass fills the fields from intent extras and binds the views before showBanner runs.
 */
package tuba.tools.ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import tuba.tools.HexApp_;
import tuba.tools.filechooser.ByteUtils;

public class FullScreenBanner extends Activity {

    String imageUrl;

    String text;

    String url;

    String pack;

    ImageView logo;

    TextView title;

    void showBanner() {
        HexApp_.getInstance().trackEvent("banner-fullscreen", "show", url);
        // load the banner image into the logo view
        Picasso.with(this).load(imageUrl).into(logo);
        title.setText(text);
    }

    void closeBanner() {
        finish();
    }

    void openBanner() {
        // a package name opens the market page, otherwise the url is opened
        if (pack != null) {
            ByteUtils.openMarket(this, pack);
        } else {
            // A click event is tracked only in this branch; the market branch records none.
            HexApp_.getInstance().trackEvent("banner-fullscreen", "click", url);
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }
}
