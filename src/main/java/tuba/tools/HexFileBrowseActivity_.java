/*
 * Connects HexFileBrowseActivity to the activity_file_browse layout. onCreate registers this
 * activity with a view-change notifier, copies the code and fileName extras into the inherited
 * fields, and then sets the layout; the resulting notification binds the toolbar and runs
 * setupViews. A static intent builder lets HexDiffActivity launch this screen for a result.
 * setIntent refreshes the fields from a new intent.
 */
package tuba.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import tuba.tools.hexfull.R;

public final class HexFileBrowseActivity_
    extends HexFileBrowseActivity
    implements HasViews, OnViewChangedListener
{
    /**
     * Listeners registered while this is the current notifier are told when the content view is
     * set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored right after super.onCreate, so only registrations from
        // initialize and the superclass onCreate reach this notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The content view is set last, after the notifier is restored; each overload hands this
        // activity to the notifier.
        setContentView(R.layout.activity_file_browse);
    }

    /**
     * loadExtras runs before super.onCreate, so code and fileName are set by the time setupViews
     * reads them.
     */
    private void initialize(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadExtras();
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Used by HexDiffActivity.startFilePicker, which adds the req_id, title, show_exit_ad and
     * file_name extras and starts this screen for a result.
     */
    public static HexFileBrowseIntentBuilder intent(Context context)
    {
        return new HexFileBrowseIntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Before ECLAIR the framework does not call onBackPressed for the back key, so the first
        // press calls it here.
        if ((org.androidannotations.api.SdkVersionHelper.getSdkInt() < android.os.Build.VERSION_CODES.ECLAIR) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        // The toolbar must be set before setupViews passes it to setSupportActionBar.
        this.toolbar = ((Toolbar)hasViews.findViewById(R.id.toolbar));
        setupViews();
    }

    /**
     * Only the code and fileName keys are read. Extras under other keys, such as req_id or
     * file_name, are not copied here, and absent keys leave the fields unchanged.
     */
    private void loadExtras()
    {
        Intent intent = getIntent();
        Bundle args = intent.getExtras();
        if (args != null) {
            if (args.containsKey("code")) {
                this.code = args.getInt("code");
            }
            if (args.containsKey("fileName"))
            {
                this.fileName = args.getString("fileName");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent)
    {
        super.setIntent(newIntent);
        // Only the fields are refreshed; setupViews does not run again.
        loadExtras();
    }
}
