// Stand-in for the support library's android.support.v4.app.FragmentTransaction: a framework
// fragment transaction.
package android.support.v4.app;

import android.app.Fragment;
import android.content.res.Resources;

public class FragmentTransaction {

    private final android.app.FragmentTransaction transaction;
    private final Resources resources;

    FragmentTransaction(android.app.FragmentTransaction transaction, Resources resources) {
        this.transaction = transaction;
        this.resources = resources;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        transaction.add(containerViewId, fragment, tag);
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        transaction.replace(containerViewId, fragment, tag);
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        transaction.remove(fragment);
        return this;
    }

    public FragmentTransaction attach(Fragment fragment) {
        transaction.attach(fragment);
        return this;
    }

    public FragmentTransaction detach(Fragment fragment) {
        transaction.detach(fragment);
        return this;
    }

    /**
     * Support transactions take view animations (anim/), framework ones animators (animator/):
     * each id is swapped for the animator of the same name in the same package, or none.
     */
    public FragmentTransaction setCustomAnimations(int enter, int exit) {
        transaction.setCustomAnimations(toAnimator(enter), toAnimator(exit));
        return this;
    }

    private int toAnimator(int id) {
        if (id == 0 || "animator".equals(resources.getResourceTypeName(id))) {
            return id;
        }
        // getIdentifier gives 0 when no animator has that entry name, and 0 means no animation,
        // whereas the support class would play the anim resource.
        return resources.getIdentifier(resources.getResourceEntryName(id), "animator", resources.getResourcePackageName(id));
    }

    public int commit() {
        return transaction.commit();
    }

    public int commitAllowingStateLoss() {
        return transaction.commitAllowingStateLoss();
    }
}
