/*
 * Starts the full-screen banner activity and checks what it shows and what its clicks start. The
 * intent carries a URL, an optional package, the title text and a file URI to a red PNG that open
 * writes to the cache dir. The first test waits for the image to load. It checks that clicking the
 * image starts a VIEW intent for the URL, that a show and then a click are logged for this banner
 * and URL, and that close finishes the activity. The second test checks that, with a package, the
 * title opens the market page. Once activities are checked and only an https browser exists, the
 * title opens the store's web page instead.
 */
package tuba.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import tuba.tools.ads.FullScreenBanner_;
import tuba.tools.hexfull.R;

/**
 * The full-screen banner, with an image the test writes, given as a file URI.
 */
@RunWith(RobolectricTestRunner.class)
public class FullScreenBannerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsImageAndTextAndTheImageOpensTheUrl() throws Exception {
        FullScreenBanner_ banner = open(new Intent().putExtra("url", "https://example.org/app"));
        ImageView logo = (ImageView) banner.findViewById(R.id.logo);
        // Picasso hands finished loads to the main thread in batches, 200 ms apart
        Screens.await(() -> {
            // Each poll moves the main looper on by 100 ms, so a waiting batch can reach the view
            // before the drawable is checked.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return logo.getDrawable() instanceof BitmapDrawable;
        });
        // A red pixel inside the 40x20 image shows that the drawable came from the file open
        // wrote.
        assertEquals(Color.RED, ((BitmapDrawable) logo.getDrawable()).getBitmap().getPixel(5, 5));
        assertEquals("Try it", ((TextView) banner.findViewById(R.id.title)).getText().toString());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Screens.save(banner, "banner");

        logo.performClick();
        // The click's intent is read back rather than really started.
        Intent view = shadowOf(banner).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/app", view.getDataString());
        // the analytics stand-in logs each hit
        assertEquals(Arrays.asList("show", "click"), ShadowLog.getLogsForTag("Analytics").stream()
                .filter(log -> log.msg.contains("category=banner-fullscreen") && log.msg.endsWith("label=https://example.org/app}"))
                .map(log -> log.msg.replaceAll(".*action=(\\w+).*", "$1")).collect(Collectors.toList()));

        banner.findViewById(R.id.close).performClick();
        // Close finishes the banner activity.
        assertTrue(banner.isFinishing());
    }

    @Test
    public void aPackOpensItsMarketPageOrElseTheWebPage() throws Exception {
        FullScreenBanner_ banner = open(new Intent().putExtra("url", "https://example.org/app").putExtra("pack", "org.example.app"));
        TextView title = (TextView) banner.findViewById(R.id.title);
        title.performClick();
        // Activities are not checked yet, so the market intent starts even though no app could
        // take it.
        assertEquals("market://details?id=org.example.app", shadowOf(banner).getNextStartedActivity().getDataString());

        // no app takes market links; a browser takes web pages
        shadowOf(app).checkActivities(true);
        // Registers a browser whose VIEW filter takes https with the default category, so the web
        // link resolves and the market link does not.
        ComponentName browser = new ComponentName("org.example.browser", "Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("https");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        // With checking on, an intent that no activity resolves cannot start, so this click must
        // end on the web page.
        title.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=org.example.app",
                shadowOf(banner).getNextStartedActivity().getDataString());
    }

    /** Starts the banner with these extras, the text "Try it" and a red image file. */
    private FullScreenBanner_ open(Intent extras) throws Exception {
        // Each call writes the same file again, replacing the previous image.
        File image = new File(app.getCacheDir(), "banner.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, FullScreenBanner_.class).putExtras(extras)
                .putExtra("text", "Try it").putExtra("image", Uri.fromFile(image).toString());
        // setup() runs the activity through create, start and resume, so its views exist when it
        // returns.
        return Robolectric.buildActivity(FullScreenBanner_.class, intent).setup().get();
    }
}
