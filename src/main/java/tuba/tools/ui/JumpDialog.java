/*
 * Prompts for a jump target in hex or decimal only, under a fixed title, and reuses the base
 * dialog's submit. The backward box, the text and the format are kept in a static bundle across
 * instances. The format is restored before the base setup and the text after it, matching
 * FindReplaceDialog.
 */
package tuba.tools.ui;

import android.os.Bundle;
import android.view.View;

import tuba.tools.hexfull.R;

public class JumpDialog extends ByteInputDialog {

    public static final String KEY_PREFIX = JumpDialog.class.getSimpleName();
    public static final String KEY_SEARCH_VALUE = KEY_PREFIX + ".sv_key";
    public static final String KEY_DIRECTION = KEY_PREFIX + ".direction_key";
    public static final String KEY_DATA_TYPE = KEY_PREFIX + ".dt_key";

    /**
     * Shared by all instances: filled in onDestroy and read in setupViews.
     */
    private static Bundle SAVED_STATE = new Bundle();

    public static JumpDialog newInstance() {
        Bundle args = new Bundle();
        // Hex and decimal only (0x01 | 0x04); the text option is hidden.
        args.putInt("input_type", 0x01 | 0x04);
        args.putInt("title_res", R.string.jump_string);
        JumpDialog dialog = new JumpDialog();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    protected View setupViews(View view) {

        // Set before super so the base checks the saved option; a saved name must match an
        // InputFormat constant.
        final String savedFormat = SAVED_STATE.getString(KEY_DATA_TYPE);
        if (savedFormat != null) {
            format = InputFormat.valueOf(savedFormat);
        } else {
            format = InputFormat.BINARY;
        }

        view = super.setupViews(view);

        final String savedValue = SAVED_STATE.getString(KEY_SEARCH_VALUE);
        editText.setText(savedValue);

        // Both the restore and the save guard against a layout without the backward box.
        if (backwardBox != null) {
            backwardBox.setChecked(SAVED_STATE.getBoolean(KEY_DIRECTION));
        }

        return view;
    }

    @Override
    public void onDestroy() {
        if (backwardBox != null) {
            SAVED_STATE.putBoolean(KEY_DIRECTION, backwardBox.isChecked());
        }
        SAVED_STATE.putString(KEY_SEARCH_VALUE, editText.getText().toString().trim());
        SAVED_STATE.putString(KEY_DATA_TYPE, format.name());

        super.onDestroy();
    }
}
