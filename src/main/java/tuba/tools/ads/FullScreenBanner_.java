/*
 * Subclass of FullScreenBanner that reads the intent extras into its fields, inflates ad_activity
 * and, through OnViewChangedNotifier, binds the title, logo and close views, attaches click
 * listeners and calls showBanner. That binding runs again each time any setContentView overload
 * completes.
 */
package tuba.tools.ads;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import tuba.tools.hexfull.R;

public final class FullScreenBanner_
        extends FullScreenBanner
        implements HasViews, OnViewChangedListener {


    private final OnViewChangedNotifier viewNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must run while viewNotifier_ is the current notifier so that
        // registerOnViewChangedListener ties this activity to it; the previous notifier is put
        // back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the extras are read and the notifier swap is undone, so onViewChanged finds
        // url, text and imageUrl ready when showBanner runs.
        setContentView(R.layout.ad_activity);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier_.notifyViewChanged(this);
    }

    /**
     * Activity's findViewById is generic; HasViews needs this plain form.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        title = ((TextView) finder.findViewById(R.id.title));
        logo = ((ImageView) finder.findViewById(R.id.logo));
        View view_close = finder.findViewById(R.id.close);
        // Each view may be absent from the layout; a listener is attached only to views that were
        // found.
        if (view_close!= null) {
            view_close.setOnClickListener(new CloseClickListener(this));
        }
        if (logo!= null) {
            logo.setOnClickListener(new ActionClickListener(this));
        }
        if (title!= null) {
            title.setOnClickListener(new TitleClickListener(this));
        }
        // Runs on every content change, so each setContentView call reloads the image and tracks
        // another show event.
        showBanner();
    }

    private void readExtras() {
        Bundle extras_ = this.getIntent().getExtras();
        // Keys missing from the extras leave their field as it was; with no extras at all every
        // field keeps its value.
        if (extras_!= null) {
            if (extras_.containsKey("url")) {
                this.url = extras_.getString("url");
            }
            if (extras_.containsKey("pack")) {
                this.pack = extras_.getString("pack");
            }
            if (extras_.containsKey("text")) {
                this.text = extras_.getString("text");
            }
            if (extras_.containsKey("image")) {
                this.imageUrl = extras_.getString("image");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras so a new intent overrides the fields it carries; the views are not
        // redrawn until setContentView runs again.
        super.setIntent(newIntent);
        readExtras();
    }
}
