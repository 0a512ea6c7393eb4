/*
 * Callback for an item selection, given the view and two long values.
 */
package tuba.tools.ui;

import android.view.View;

public interface OnItemSelectedListener  {
    public void onItemSelected(View v, long x, long y);
}
