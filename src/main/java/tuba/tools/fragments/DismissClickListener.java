/*
 * Dismisses the dialog whose button was clicked, whichever button that was.
 */
package tuba.tools.fragments;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

  final FileChooserFragment fragment;

  DismissClickListener(FileChooserFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
