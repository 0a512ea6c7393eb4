/*
 * Forwards every text change of one edit field to the fragment, passing the view that changed
 * along with the new text, so one fragment method can serve several fields; the before and after
 * callbacks do nothing.
 */
package tuba.tools.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * Hands each change of the edit field to the fragment.
 */
class EditFieldWatcher implements TextWatcher {
    final HexTableFragment_ fragment;
    final TextView textView;

    EditFieldWatcher(HexTableFragment_ fragment, TextView textView) {
        this.fragment = fragment;
        this.textView = textView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on each keystroke or paste, so the fragment sees the whole text as it stands after
        // each change rather than only the changed part.
        fragment.onEditTextChanged(textView, s);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
