/*
 * Wires the hex activity's views through the AndroidAnnotations view-notification helpers.
 * onCreate swaps in its own notifier while preferences are created and the parent's onCreate runs,
 * so the listener registered in initPreferences lands on that notifier; the previous notifier is
 * restored before the layout is set. Each setContentView overload then notifies, which calls
 * onViewChanged to look up the drawer, toolbar and list, hook up the open-file block and run
 * initViews.
 */
package tuba.tools.hexfull;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import tuba.tools.preferences.AppPreferences;

public final class HexActivity_ extends HexActivity
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        initPreferences(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the restore still reaches onViewChanged, because setContentView
        // notifies the viewNotifier field directly.
        setContentView(R.layout.main_layout);
    }

    private void initPreferences(Bundle savedInstanceState) {
        preferences = new AppPreferences(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(final View view, final ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(final View view) {
        super.setContentView(view);
        viewNotifier.notifyViewChanged(this);
    }

    /**
     * Static entry point that returns a builder whose target is this class.
     */
    public static HexIntentBuilder intent(Context context) {
        return new HexIntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only on platforms older than Eclair is the first back press, with repeat count 0, routed
        // to onBackPressed; the event goes on to the parent handler either way.
        if ((SdkVersionHelper.getSdkInt() < android.os.Build.VERSION_CODES.ECLAIR)) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                this.onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        drawerLayout = (DrawerLayout) hasViews.findViewById(R.id.drawer_layout);
        toolbar = (Toolbar) hasViews.findViewById(R.id.toolbar);
        drawerList = (ListView) hasViews.findViewById(R.id.left_drawer);
        {
            View view = hasViews.findViewById(R.id.open_file_block);
            // A layout may lack the open-file block, so its listener is only attached when the
            // view is found.
            if (view != null) {
                view.setOnClickListener(new OpenFileClickListener(this));
            }
        }
        initViews();
    }
}
