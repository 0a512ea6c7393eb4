package tuba.tools;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.parse.ParseAnonymousUtils;

import tuba.tools.preferences.AppPreferences;

/**
 * Base for the launch screen; subclasses choose the next screen through createNextIntent.
 */
public abstract class Splash
    extends AppCompatActivity
{

    public final static String TAG = Splash.class.getSimpleName();
    AppPreferences preferences;

    TextView statusView;

    //create anonymous user in Parse, then start the install task
    void logInAnonymously() {
        // The login is not awaited; the install task starts at once.
        ParseAnonymousUtils.logInInBackground();
        new InstallBusyboxTask(this).execute(new Void[0]);
    }

    @Override
    protected void onStart() {
        super.onStart();
        HexApp_.getInstance().trackScreen("Splash");
    }

    //intent of the activity to open next
    protected abstract Intent createNextIntent();
}
