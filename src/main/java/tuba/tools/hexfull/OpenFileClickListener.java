/*
 * Forwards clicks on the open-file block, where HexActivity_ attaches it, to the activity's
 * openFile method.
 */
package tuba.tools.hexfull;

import android.view.View;

class OpenFileClickListener implements View.OnClickListener {
    final HexActivity_ activity;

    OpenFileClickListener(HexActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
		activity.openFile();
    }
}
