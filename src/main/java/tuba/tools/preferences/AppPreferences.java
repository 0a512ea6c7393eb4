package tuba.tools.preferences;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * Values live in the private shared preferences file named AppPreferences.
 */
public final class AppPreferences extends SharedPreferencesHelper {
    public AppPreferences(Context context) {
        super(context.getSharedPreferences("AppPreferences", 0));
    }

    public StringPrefField getCurrentPath() {
        // With no stored value the path is the root "/" and root access is off.
        return stringField("currentPath", "/");
    }

    public BooleanPrefField getRootAccess() {
        return booleanField("rootAccess", false);
    }
}
