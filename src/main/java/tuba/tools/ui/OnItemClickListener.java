/*
 * Callback for an item click, given the view, a long and an int.
 */
package tuba.tools.ui;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View v, long x, int y);
}
