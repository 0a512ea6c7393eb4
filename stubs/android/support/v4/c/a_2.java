// Stand-in for the support preference fragment android.support.v4.c.a_2: the framework
// PreferenceFragment, under the names the callers use (a(int) = addPreferencesFromResource,
// a() = getPreferenceScreen, b() = getPreferenceManager).
package android.support.v4.c;

import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

public class a_2 extends PreferenceFragment {

    public void a(int preferencesResId) {
        addPreferencesFromResource(preferencesResId);
    }

    public PreferenceScreen a() {
        return getPreferenceScreen();
    }

    public PreferenceManager b() {
        return getPreferenceManager();
    }
}
