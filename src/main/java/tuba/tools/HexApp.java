/*
 * Application that, on process start, sets up Fabric with Crashlytics, one Google Analytics
 * tracker, and Parse with its local datastore. It also offers helpers that send event, screen and
 * exception hits through that tracker. The tracker is static and created lazily by getTracker,
 * which onCreate calls, and the track methods read it directly, so they rely on onCreate having
 * run.
 */
package tuba.tools;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.parse.Parse;

import io.fabric.sdk.android.Fabric;
import tuba.tools.hexfull.R;

public class HexApp
        extends Application {

    /**
     * Static, so every caller in the process shares one tracker.
     */
    private static Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        // Called only for its side effect of creating the tracker.
        getTracker();

        // Parse expects the local datastore to be enabled before initialize is called.
        Parse.enableLocalDatastore(this);
        Parse.initialize(this,
                "YOUR_PARSE_APPLICATION_ID",
                "YOUR_PARSE_CLIENT_KEY");
    }

    public Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    public void trackEvent(String category, String action, String label) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    public void trackScreen(String name) {
        tracker.setScreenName(name);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * The description is built from the current thread's name and the exception, and the hit is
     * marked non-fatal.
     */
    public void trackException(Exception e) {
        tracker.send(new HitBuilders.ExceptionBuilder()
                .setDescription(new StandardExceptionParser(this, null)
                        .getDescription(Thread.currentThread().getName(), e))
                .setFatal(false)
                .build());
    }
}
