/*
 * Connects HexSplash to the splash layout through a view-change notifier. onCreate creates the
 * AppPreferences and registers this activity before super.onCreate runs, then sets the layout. The
 * resulting notification binds the status text view and starts logInAnonymously.
 */
package tuba.tools;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import tuba.tools.hexfull.R;
import tuba.tools.preferences.AppPreferences;

public final class HexSplash_
        extends HexSplash
        implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The content view is set after the notifier is restored; each overload hands this
        // activity to the notifier.
        setContentView(R.layout.splash);
    }

    private void initialize(Bundle savedInstanceState) {
        // Preferences are created before super.onCreate, so they already exist while the
        // superclass's onCreate runs.
        this.preferences = new AppPreferences(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before ECLAIR the back key does not reach onBackPressed by itself, so the first press
        // calls it here.
        if ((org.androidannotations.api.SdkVersionHelper.getSdkInt() < android.os.Build.VERSION_CODES.ECLAIR) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // statusView is bound first, so it is set by the time logInAnonymously is called.
        this.statusView = ((TextView) hasViews.findViewById(R.id.process_text));
        logInAnonymously();
    }
}
