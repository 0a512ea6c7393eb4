/*
 * On every focus change of the dialog's text field, gained or lost, posts a ShowKeyboardTask to
 * that field so the keyboard request runs later.
 */
package tuba.tools.ui;

import android.view.View;

class DialogFocusListener implements View.OnFocusChangeListener {
    final ByteInputDialog dialog;

    DialogFocusListener(ByteInputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        dialog.editText.post(new ShowKeyboardTask(this));
    }
}
