// Stand-in for the support library's android.support.v7.view.ActionMode; AppCompatActivity
// starts it as a framework action mode.
package android.support.v7.view;

import android.view.Menu;
import android.view.MenuItem;

public abstract class ActionMode {

    public interface Callback {
        boolean onCreateActionMode(ActionMode mode, Menu menu);

        boolean onPrepareActionMode(ActionMode mode, Menu menu);

        boolean onActionItemClicked(ActionMode mode, MenuItem item);

        void onDestroyActionMode(ActionMode mode);
    }

    public abstract void finish();
}
