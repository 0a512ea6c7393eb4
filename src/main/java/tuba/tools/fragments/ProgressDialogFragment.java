/*
 * Wraps a ProgressDialog in a retained DialogFragment so the fragment survives configuration
 * changes. newInstance stores the message and the mode in the arguments, and onCreateDialog builds
 * either a horizontal bar or a spinner from them. setProgress forwards values while a dialog
 * exists. An optional external dismiss listener is called after the framework's own dismiss
 * handling.
 */
package tuba.tools.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import tuba.tools.hexfull.R;

public class ProgressDialogFragment extends DialogFragment {

  public static final String TAG = ProgressDialogFragment.class.getSimpleName();

  private boolean isProgress;
  private DialogInterface.OnDismissListener dismissListener;

  public static ProgressDialogFragment newInstance(String message, boolean isProgress) {
    Bundle args = new Bundle();
    args.putString("title", message);
    args.putBoolean("is_progress", isProgress);

    ProgressDialogFragment fragment = new ProgressDialogFragment();
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Retaining the instance keeps dismissListener and isProgress across activity recreation.
    setRetainInstance(true);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    ProgressDialog progress = new ProgressDialog(getActivity());
    String title = getArguments().getString("title");
    // isProgress selects the horizontal bar with a 0 to 100 range; false gives a spinner.
    isProgress = getArguments().getBoolean("is_progress", isProgress);
    // A null message falls back to the processing string resource.
    if (title != null)
      progress.setMessage(title);
    else
      progress.setMessage(getString(R.string.processing));

    if (isProgress) {
      progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      progress.setMax(100);
    } else
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    // The back button cancels the dialog, but touches outside it do not.
    progress.setCancelable(true);
    progress.setCanceledOnTouchOutside(false);

    return progress;
  }

  @Override
  public void onDestroyView() {
    // For a retained fragment, the dismiss listener is detached before the view is torn down, so
    // destroying the dialog on recreation does not reach onDismiss.
    if (getDialog() != null && getRetainInstance())
      getDialog().setOnDismissListener(null);

    super.onDestroyView();
  }

  public ProgressDialog getProgressDialog() {
    // Null before onCreateDialog has run and after the dialog is gone. setProgress checks for
    // this.
    return ((ProgressDialog) getDialog());
  }

  public void setProgress(int progress) {
    if (getProgressDialog() != null)
      getProgressDialog().setProgress(progress);
  }

  public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
    dismissListener = listener;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // The external listener runs after the framework has handled the dismissal, and only when one
    // was set.
    if (dismissListener != null)
      dismissListener.onDismiss(dialog);
  }
}
