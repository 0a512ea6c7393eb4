/*
 * Starts a marker drag: on touch down it tells the hex table which marker was grabbed and where
 * inside it the finger landed.
 */
package tuba.tools.ui;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import tuba.tools.hexfull.R;

class MarkerTouchListener implements View.OnTouchListener {
    final HexView hexView;

    MarkerTouchListener(HexView hexView) {
        this.hexView = hexView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.requestFocus();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 2 drags the right marker, 1 the left one
                int mode = v.getId() == R.id.right_marker ? 2 : 1;
                hexView.hexTable.setMode(mode);
                // Event coordinates are relative to the touched marker, giving the grab offset.
                hexView.hexTable.setMarkerOffset(new Point((int) event.getX(), (int) event.getY()));
                break;
        }
        // Returning false leaves the event unconsumed, so other handlers still see it.
        return false;
    }
}
