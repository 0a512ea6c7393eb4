/*
 * Shows a small popup with the full path of a long-pressed list item. The popup lives in the
 * fragment's popup field. Any existing popup is closed before a new one opens, and a
 * PopupTouchListener closes and clears it on any touch.
 */
package tuba.tools.fragments;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import tuba.tools.filechooser.ByteUtils;
import tuba.tools.filechooser.FileItem;
import tuba.tools.hexfull.R;

class PopupItemLongClickListener implements AdapterView.OnItemLongClickListener {

  final FileChooserFragment fragment;

  PopupItemLongClickListener(FileChooserFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

    if (fragment.popup != null) {
      fragment.popup.dismiss();
      fragment.popup = null;
    }
    LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
    View popupLayout = inflater.inflate(R.layout.popup, null);

    // The position is looked up in the current list adapter, so the item matches the row that was
    // pressed.
    FileItem item = (FileItem) fragment.getListAdapter().getItem(position);
    TextView info = (TextView) popupLayout.findViewById(R.id.popupText);
    info.setText(item.getPath());

    fragment.popup = new PopupWindow(popupLayout , LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    fragment.popup.setOutsideTouchable(true);
    fragment.popup.setTouchable(true);
    // A background drawable is set because PopupWindow on older Android versions only reacts to
    // outside touches when it has one.
    fragment.popup.setBackgroundDrawable(new BitmapDrawable());
    fragment.popup.setTouchInterceptor(new PopupTouchListener(this));

    // The offsets in dp are converted to pixels for the current screen, so the popup is placed 16
    // dp to the right of the row's left edge and 70 dp up from its bottom.
    int offset_x = (int) ByteUtils.dpToPx(16.0F, fragment.getActivity());
    int offset_y = (int) ByteUtils.dpToPx(-70.0F, fragment.getActivity());
    fragment.popup.showAsDropDown(view, offset_x, offset_y);

    // Returning true consumes the long press, so no normal item click follows.
    return true;
  }

}
