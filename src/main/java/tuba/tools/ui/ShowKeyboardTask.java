/*
 * Posted by DialogFocusListener; asks the input method service to show the soft keyboard for the
 * dialog's text field.
 */
package tuba.tools.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardTask implements Runnable{
    final DialogFocusListener focusListener;

    ShowKeyboardTask(DialogFocusListener focusListener) {
        this.focusListener = focusListener;
    }

    @Override
    public void run() {
        // The posted task may run after the fragment has left its activity, and then it does
        // nothing.
        if (focusListener.dialog.getActivity() != null) {
            final InputMethodManager imm = (InputMethodManager) focusListener.dialog.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(focusListener.dialog.editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
