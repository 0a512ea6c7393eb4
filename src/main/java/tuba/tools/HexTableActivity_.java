/*
 * Subclass that wires HexTableActivity to the AndroidAnnotations view notifier, creates the
 * preferences and binds views after the layout is set. In onCreate it installs its own notifier,
 * registers itself, runs the base onCreate and then sets the layout. Setting the layout fires
 * onViewChanged, which binds the toolbar, drawer and list and then calls initViews.
 */
package tuba.tools;

import android.os.Build;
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

import tuba.tools.hexfull.R;
import tuba.tools.preferences.AppPreferences;

public final class HexTableActivity_
    extends HexTableActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registered in injectDependencies goes onto the notifier that is current at
        // that moment, so this notifier must be installed first; the previous one is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the base onCreate, so the ProviderManager state restored there
        // is visible to initViews.
        setContentView(R.layout.main_layout);
    }

    private void injectDependencies(Bundle savedInstanceState) {
        preferences = new AppPreferences(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only on platform versions below Eclair is the back key turned into onBackPressed here;
        // newer versions call it themselves.
        if ((SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR)&&((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0))) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        drawerLayout = ((DrawerLayout) hasViews.findViewById(R.id.drawer_layout));
        drawerList = ((ListView) hasViews.findViewById(R.id.left_drawer));
        {
            View view = hasViews.findViewById(R.id.open_file_block);
            if (view!= null) {
                // The empty-state block acts as an open-file button.
                view.setOnClickListener(new ButtonClickListener(this));
            }
        }
        // Runs last, once every field that initViews touches has been bound.
        initViews();
    }

}
