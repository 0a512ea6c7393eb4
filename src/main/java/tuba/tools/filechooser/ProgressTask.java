/*
 * Background task with a progress dialog. onPreExecute shows a ProgressDialogFragment under its
 * TAG, values from publishProgress are forwarded to it, and onPostExecute dismisses it. Every step
 * finds the dialog again by TAG in the activity's fragment manager, so a missing fragment makes it
 * do nothing. Dismissing the dialog cancels the task through onDismiss. Subclasses supply
 * doInBackground.
 */
package tuba.tools.filechooser;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import tuba.tools.fragments.ProgressDialogFragment;

public abstract class ProgressTask extends AsyncTask<Object, Integer, Object> implements DialogInterface.OnDismissListener {

    protected FragmentActivity activity;

    private String message;
    private boolean cancelable;

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }

    public ProgressTask(FragmentActivity activity, String message, boolean cancelable) {
        this.activity = activity;
        this.cancelable = cancelable;
        this.message = message;
    }

    @Override
    protected void onPreExecute() {
        showDialog();
    }

    /**
     * Only values[0] is read, so progress calls must pass at least one value.
     */
    protected void updateProgress(Integer... values) {
        ProgressDialogFragment fragment = (ProgressDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG);
        if (fragment != null) {
            fragment.setProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        dismissDialog(false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dismissing the dialog cancels the task and may interrupt the worker thread.
        cancel(true);
    }

    private void dismissDialog(boolean cancel) {

        ProgressDialogFragment fragment = (ProgressDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG);
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
    }

    private void showDialog() {

        // No dialog is shown for a null or finishing activity, but the task itself still runs.
        if (activity == null || activity.isFinishing()) return;

        ProgressDialogFragment fragment = ProgressDialogFragment.newInstance(message, cancelable);
        fragment.show(activity.getSupportFragmentManager(), ProgressDialogFragment.TAG);
        // Registers this task as the dismiss listener, which connects the dialog closing to
        // onDismiss.
        fragment.setOnDismissListener(this);
    }

    public void setMessage(String message) {
        ProgressDialogFragment fragment = (ProgressDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG);

        // With a live dialog the text changes at once; otherwise it is stored for showDialog to
        // use later.
        if (fragment != null && fragment.getDialog() != null) {
            ((ProgressDialog) fragment.getDialog()).setMessage(message);
        } else {
            this.message = message;
        }
    }
}
