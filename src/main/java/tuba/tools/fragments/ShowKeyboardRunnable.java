/*
 * Asks the input method manager to show the soft keyboard for the fragment's edit field. It skips
 * this when the fragment has no activity any more or the manager is null.
 */
package tuba.tools.fragments;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable {
    final FocusKeyboardListener listener;

    ShowKeyboardRunnable(FocusKeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.fragment.getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) listener.fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(listener.fragment.editField, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }
}
