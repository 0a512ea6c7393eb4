/*
 * Keeps the find-or-replace dialog's positive button label in step with its replace field: an
 * empty field shows "find" and any text shows "replace". Only afterTextChanged does work.
 */
package tuba.tools.ui;

import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;

import tuba.tools.hexfull.R;

class ReplaceTextWatcher implements TextWatcher{
    final FindReplaceDialog dialog;

    ReplaceTextWatcher(FindReplaceDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // getDialog is null while setupViews restores the text inside onCreateDialog; the initial
        // label is set by the builder there.
        if(dialog.getDialog() != null) {
            ((AlertDialog)dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE)
                    .setText(dialog.getString(s.length() == 0 ? R.string.find_string : R.string.replace));
        }
    }
}
