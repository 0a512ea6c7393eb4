// Stand-in for the support library's android.support.v4.app.FragmentActivity: a framework
// activity whose support fragment manager is its framework one.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    private FragmentManager fragmentManager;

    public FragmentManager getSupportFragmentManager() {
        if (fragmentManager == null) {
            fragmentManager = new FragmentManager(getFragmentManager(), getResources());
        }
        return fragmentManager;
    }
}
