/*
 * Subclass that injects the "code" extra into resultCode, binds the toolbar once the layout is set
 * and adds the preferences fragment. In onCreate it installs its own view notifier, registers
 * itself, reads the extras and runs the base onCreate. It then restores the previous notifier and
 * sets the layout, which fires onViewChanged. The static intent method returns the builder that
 * callers use to start this screen for a result.
 */
package tuba.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import tuba.tools.hexfull.R;

public final class PreferencesActivity_
    extends PreferencesActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener is registered while this notifier is current, so layout changes reach
        // onViewChanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the base onCreate, so setupFragment runs on a fully created
        // activity.
        setContentView(R.layout.dummy);
    }

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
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

    public static PreferencesIntentBuilder intent(Context context) {
        return new PreferencesIntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only on platform versions below Eclair is the back key turned into onBackPressed here.
        if ((SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR)&&((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0))) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        // Runs after the toolbar is bound, because setupFragment installs it as the action bar.
        setupFragment();
    }

    private void injectExtras() {
        Bundle extras = getIntent().getExtras();
        // A missing bundle or key leaves resultCode unchanged.
        if ((extras!= null)&&extras.containsKey("code")) {
            resultCode = extras.getInt("code");
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Reading the extras again keeps resultCode in step when the activity's intent is
        // replaced.
        injectExtras();
    }

}
