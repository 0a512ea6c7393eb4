/*
 * Binds HexDiffActivity to its layout and moves its work between threads. onCreate registers this
 * activity with a view-change notifier and sets the hex_diff_activity layout, after which
 * onViewChanged binds the toolbar and calls setupViews. dismissProgress, showProgress, showDiff
 * and showMessage are overridden to post runnables to the main looper, and runDiff hands a job to
 * AndroidAnnotations' BackgroundExecutor. The static callSuper accessors and the private super
 * methods give those runnables a way back into HexDiffActivity's own code.
 */
package tuba.tools;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import tuba.tools.hexfull.R;

public final class HexDiffActivity_
        extends HexDiffActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posts reach the UI thread no matter which thread calls the
     * overrides below.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    // Accessors that let the posted runnables run the superclass implementations.
    static void callSuperDismissProgress(HexDiffActivity_ activity) {
        activity.superDismissProgress();
    }

    static void callSuperShowMessage(HexDiffActivity_ activity, String message, boolean finish) {
        activity.superShowMessage(message, finish);
    }

    static void callSuperShowDiff(HexDiffActivity_ activity, ArrayList diffs) {
        activity.superShowDiff(diffs);
    }

    static void callSuperShowProgress(HexDiffActivity_ activity) {
        activity.superShowProgress();
    }

    static void callSuperRunDiff(HexDiffActivity_ activity) {
        activity.superRunDiff();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored right after super.onCreate, so only registrations from
        // initialize and the superclass onCreate go to this activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The content view is set after the notifier is restored; each overload hands this
        // activity to the notifier.
        setContentView(R.layout.hex_diff_activity);
    }

    /**
     * Registration goes to the notifier that onCreate installed.
     */
    private void initialize(Bundle savedInstanceState) {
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

    /**
     * Returns a builder for an intent that starts this diff screen.
     */
    public static HexDiffIntentBuilder intent(Context context) {
        return new HexDiffIntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before ECLAIR the back key does not reach onBackPressed by itself, so the first press
        // calls it here.
        if ((org.androidannotations.api.SdkVersionHelper.getSdkInt() < android.os.Build.VERSION_CODES.ECLAIR)
                && (keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The toolbar is bound before setupViews, which titles it and sets it as the action bar.
        this.toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        setupViews();
    }

    @Override
    public void dismissProgress() {
        // Every UI override posts to the same handler, so the calls run after their caller returns
        // and in the order they were posted. Inside runDiff that order is showProgress, showDiff
        // or showMessage, then dismissProgress.
        this.mainHandler.post(new DismissProgressRunnable(this));
    }

    @Override
    public void showProgress() {
        this.mainHandler.post(new ShowProgressRunnable(this));
    }

    @Override
    public void showDiff(ArrayList diffs) {
        // The list is passed to the runnable as is and read later on the main thread.
        this.mainHandler.post(new ListUpdateRunnable(this, diffs));
    }

    @Override
    public void showMessage(String message, boolean finish) {
        this.mainHandler.post(new ShowMessageRunnable(this, message, finish));
    }

    @Override
    public void runDiff() {
        // Returns immediately. The work is handed to BackgroundExecutor.execute as a SafeBackgroundJob, and the
        // progress, diff and message calls it makes are posted back to the main thread by the
        // overrides above.
        org.androidannotations.api.BackgroundExecutor.execute(new SafeBackgroundJob(this, "", 0, ""));
    }

    /**
     * These private methods reach the superclass versions, which the public overrides above
     * replace with posts.
     */
    private void superDismissProgress() {
        super.dismissProgress();
    }

    private void superShowMessage(String message, boolean finish) {
        super.showMessage(message, finish);
    }

    private void superShowDiff(ArrayList diffs) {
        super.showDiff(diffs);
    }

    private void superShowProgress() {
        super.showProgress();
    }

    private void superRunDiff() {
        super.runDiff();
    }
}
