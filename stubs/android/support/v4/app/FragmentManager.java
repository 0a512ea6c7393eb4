// Stand-in for the support library's android.support.v4.app.FragmentManager: the activity's
// framework fragment manager.
package android.support.v4.app;

import android.app.Fragment;
import android.content.res.Resources;

public class FragmentManager {

    final android.app.FragmentManager manager;
    private final Resources resources;

    FragmentManager(android.app.FragmentManager manager, Resources resources) {
        this.manager = manager;
        this.resources = resources;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction(), resources);
    }

    /**
     * Returns framework fragments, where the support manager returns its own Fragment type.
     */
    public Fragment findFragmentById(int id) {
        return manager.findFragmentById(id);
    }

    public Fragment findFragmentByTag(String tag) {
        return manager.findFragmentByTag(tag);
    }

    public boolean executePendingTransactions() {
        return manager.executePendingTransactions();
    }
}
