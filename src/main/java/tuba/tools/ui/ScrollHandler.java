/*
 * Executes animator messages on the handler's thread. A positive velocity scrolls the table
 * backward, a negative one scrolls it forward, and zero only redraws.
 */
package tuba.tools.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class ScrollHandler extends Handler {
    final HexTable table;

    ScrollHandler(HexTable table) {
        this.table = table;
    }

    @Override
    public void handleMessage(Message msg) {
        final Bundle data = msg.getData();
        float velocity = data.getFloat("velocity");
        if (velocity > 0f) {
            table.scrollBackward();
        } else if (velocity < 0f) {
            table.scrollForward();
        }
        table.invalidate();
    }
}
