/*
 * Preference screen that listens for changes to the shared preferences and, when root_access
 * changes, runs RootAccessTask with the new value.
 */
package tuba.tools.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;

import tuba.tools.hexfull.R;
import tuba.tools.preferences.AppPreferences;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    AppPreferences preferences;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // Registered here and removed in onDestroy, so the listener's lifetime matches the
        // fragment's.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        // Other keys are ignored; a missing value reads as false.
        if ("root_access".equals(key)) {
            boolean isRootAccess = sharedPreferences.getBoolean(key, false);

            // restart shell with the new root setting
            new RootAccessTask(SettingsFragment.this, (AppCompatActivity) getActivity(), isRootAccess).execute();
        }
    }
}
