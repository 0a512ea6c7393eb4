/*
 * Any focus change of the edit field, gained or lost, posts ShowKeyboardRunnable to the field so
 * the soft keyboard is requested.
 */
package tuba.tools.fragments;

import android.view.View;

class FocusKeyboardListener implements View.OnFocusChangeListener {

    final HexEditorFragment fragment;

    FocusKeyboardListener(HexEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        fragment.editField.post(new ShowKeyboardRunnable(this));
    }
}
