/*
 * View click handler that asks the generated table activity to open a file.
 */
package tuba.tools;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {
    final HexTableActivity_ activity;

    ButtonClickListener(HexTableActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openFile();
    }
}
