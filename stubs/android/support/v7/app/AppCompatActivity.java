// Stand-in for the support library's android.support.v7.app.AppCompatActivity: the support calls
// on a framework activity (toolbar action bar, action mode, window features).
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class AppCompatActivity extends FragmentActivity {

    /** Plain, as in support 23, so subclasses can implement AndroidAnnotations' HasViews. */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        // A new wrapper on each call; the support activity keeps one instance, so identity checks
        // across calls differ.
        return getActionBar() == null ? null : new ActionBar(getActionBar());
    }

    public void supportInvalidateOptionsMenu() {
        invalidateOptionsMenu();
    }

    public boolean supportRequestWindowFeature(int featureId) {
        return requestWindowFeature(featureId);
    }

    public void setSupportProgressBarIndeterminateVisibility(boolean visible) {
        setProgressBarIndeterminateVisibility(visible);
    }

    /** Returns null when no action mode starts. */
    public ActionMode startSupportActionMode(ActionMode.Callback callback) {
        FrameworkActionMode mode = new FrameworkActionMode(callback);
        return startActionMode(mode) == null ? null : mode;
    }

    private static class FrameworkActionMode extends ActionMode implements android.view.ActionMode.Callback {

        private final Callback callback;
        private android.view.ActionMode mode;

        FrameworkActionMode(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void finish() {
            mode.finish();
        }

        @Override
        public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
            this.mode = mode;
            return callback.onCreateActionMode(this, menu);
        }

        @Override
        public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
            return callback.onPrepareActionMode(this, menu);
        }

        @Override
        public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
            return callback.onActionItemClicked(this, item);
        }

        @Override
        public void onDestroyActionMode(android.view.ActionMode mode) {
            callback.onDestroyActionMode(this);
        }
    }
}
