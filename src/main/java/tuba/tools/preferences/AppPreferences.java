/*
 * Exposes two settings as typed preference fields: the current path, which defaults to "/", and
 * the root access flag, which defaults to false.
 */
package tuba.tools.preferences;

import android.content.Context;
import android.preference.PreferenceManager;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * Values live in the default shared preferences, beside those the settings screen stores.
 */
public final class AppPreferences extends SharedPreferencesHelper {
    public AppPreferences(Context context) {
        super(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * The default is returned only when nothing is stored under the key, so any other code reading
     * or writing the same key must use the same name.
     */
    public StringPrefField getCurrentPath() {
        return stringField("currentPath", "/");
    }

    public BooleanPrefField getRootAccess() {
        return booleanField("root_access", false);
    }
}
