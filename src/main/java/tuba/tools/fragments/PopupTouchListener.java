/*
 * Closes the fragment's popup and clears the reference on any touch the popup intercepts.
 * Returning true consumes the event.
 */
package tuba.tools.fragments;

import android.view.MotionEvent;
import android.view.View;

class PopupTouchListener implements View.OnTouchListener {

  final PopupItemLongClickListener parent;

  PopupTouchListener(PopupItemLongClickListener parent) {
    this.parent = parent;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (parent.fragment.popup != null) {
      parent.fragment.popup.dismiss();
      parent.fragment.popup = null;
    }
    return true;
  }
}
