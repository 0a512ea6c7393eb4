package tuba.tools;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.androidannotations.api.registry.a_2;
import org.androidannotations.api.registry.b_2;
import org.androidannotations.api.registry.c;
import tuba.tools.hexfull.R;
import tuba.tools.preferences.AppPreferences;

public final class HexSplash_
        extends HexSplash
        implements a_2, b_2 {
    private final c registry = new c();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        c previousRegistry = c.a(this.registry);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        c.a(previousRegistry);
        // The content view is set after the registry is restored; each overload hands this
        // activity to the registry.
        setContentView(R.layout.splash);
    }

    private void initialize(Bundle savedInstanceState) {
        // preferences is set before super.onCreate, so the superclass can read it during creation.
        this.preferences = new AppPreferences(this);
        c.a((b_2) this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.registry.a((a_2) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.registry.a((a_2) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.registry.a((a_2) this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first press of this key (repeat count 0) also goes to onBackPressed when the version
        // check holds. The event still reaches the superclass.
        if ((org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5) && (keyCode == 4) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void a(a_2 hasViews) {
        // statusView is bound before logInAnonymously runs, so the login step can already use it.
        this.statusView = ((TextView) hasViews.findViewById(R.id.process_text));
        logInAnonymously();
    }
}
