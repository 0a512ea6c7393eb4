/*
 * Starts the shell terminal through RootHelper, with or without root, off the UI thread, and keeps
 * the root_access preference locked with the progress spinner visible until it finishes. Failures
 * come back as the task's result value, not as thrown exceptions.
 */
package tuba.tools.fragments;

import android.os.AsyncTask;
import android.preference.CheckBoxPreference;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.io.IOException;

import tuba.tools.hexfull.R;
import tuba.tools.shell.RootHelper;

class RootAccessTask extends AsyncTask<Void, Void, IOException> {

    private boolean rootEnabled;
    private AppCompatActivity activity;
    final SettingsFragment fragment;

    public RootAccessTask(final SettingsFragment settingsFragment, final AppCompatActivity activity, final boolean rootAccess) {
        super();
        fragment = settingsFragment;
        this.activity = activity;
        this.rootEnabled = rootAccess;
        // Runs on the caller's thread before execute, so the preference is locked and progress is
        // shown before the background work begins.
        settingsFragment.getPreferenceScreen().findPreference("root_access")
                .setEnabled(false);
        activity.setSupportProgressBarIndeterminateVisibility(true);
    }

    @Override
    protected IOException doInBackground(final Void... voids) {
        try {
            RootHelper.getInstance().startTerminal(fragment.getActivity(), rootEnabled);
        } catch (IOException e) {
            return e;
        } catch (Throwable e) {
            // Any other throwable becomes an IOException with its message, so onPostExecute
            // handles one type.
            return new IOException(e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(final IOException e) {
        // All UI work is skipped when the activity is finishing, which leaves the preference
        // disabled.
        if (activity != null && !activity.isFinishing()) {
            fragment.getPreferenceScreen().findPreference("root_access")
                    .setEnabled(true);
            activity.setSupportProgressBarIndeterminateVisibility(false);
            if (e != null) {
                // uncheck the checkbox on failure
                final CheckBoxPreference pref = (CheckBoxPreference) fragment.getPreferenceScreen().findPreference("root_access");
                // If the stored value was true, this change reaches SettingsFragment's listener
                // and starts another task with root access off.
                pref.setChecked(false);
                Toast.makeText(activity, activity.getString(R.string.cant_change_shell) + " : " + e.getMessage(),
                        Toast.LENGTH_LONG)
                        .show();
            } else {
                // On success the saved path the file chooser starts from is reset to "/".
                fragment.preferences.getCurrentPath().put("/");
            }
        }
    }
}
