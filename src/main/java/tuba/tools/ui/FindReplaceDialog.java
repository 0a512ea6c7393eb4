/*
 * Extends the byte input dialog with a second field for replacement bytes and a replace-all box,
 * and keeps both fields in the same format. Field texts, checkboxes and format are written to a
 * static bundle in onDestroy and restored in setupViews, so the next dialog opens with the last
 * values. setupViews must assign the replace views before calling the base version, because the
 * base calls onClick, which this class overrides to touch replaceEdit. The positive button reads
 * "find" or "replace" depending on whether replacement text exists; ReplaceTextWatcher keeps that
 * label current. submit sends null as the replacement when the replace field is empty.
 */
package tuba.tools.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.TextKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import tuba.tools.filechooser.ByteUtils;
import tuba.tools.hexfull.R;

public class FindReplaceDialog extends ByteInputDialog {

    public static final String KEY_PREFIX = FindReplaceDialog.class.getSimpleName();
    public static final String KEY_DIRECTION = KEY_PREFIX + ".direction_key";
    public static final String KEY_REPLACE_ALL = KEY_PREFIX + ".search_all";
    public static final String KEY_SEARCH_VALUE = KEY_PREFIX + ".sv_key";
    public static final String KEY_REPLACE_VALUE = KEY_PREFIX + ".rp_key";
    public static final String KEY_DATA_TYPE = KEY_PREFIX + ".dt_key";

    /**
     * Static, so it is shared by every instance and outlives each fragment: onDestroy fills it and
     * the next setupViews reads it.
     */
    private static final Bundle SAVED_STATE = new Bundle();

    private EditText replaceEdit;
    private CheckBox replaceAllBox;

    public static FindReplaceDialog newInstance() {
        Bundle args = new Bundle();
        // Offers all three formats (mask 7). No "title_res" is set, so the dialog has no title.
        args.putInt("input_type", 0x01 + 0x02 + 0x04);
        FindReplaceDialog dialog = new FindReplaceDialog();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    protected View inflateLayout() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.find_replace_dialog, null, false);
    }

    @Override
    protected View setupViews(View view) {
        // Assigned before super.setupViews, because the base calls onClick, whose override here
        // dereferences replaceEdit.
        replaceAllBox = (CheckBox) view.findViewById(R.id.replace_all_box);
        replaceEdit = (EditText) view.findViewById(R.id.replace_edit);
        replaceEdit.setKeyListener(new HexKeyListener());

        // The saved name goes through valueOf, so it must match an InputFormat constant. Setting
        // format before super makes the base check that option.
        final String savedFormat = SAVED_STATE.getString(KEY_DATA_TYPE);
        if (savedFormat != null) {
            format = InputFormat.valueOf(savedFormat);
        } else {
            format = InputFormat.BINARY;
        }
        view = super.setupViews(view);

        // The texts are restored after super.setupViews, so onClick's conversion there runs on
        // empty fields, and the saved texts are already in the saved format. Until the first save,
        // the booleans read as false.
        replaceEdit.addTextChangedListener(new ReplaceTextWatcher(this));

        final String savedValue = SAVED_STATE.getString(KEY_SEARCH_VALUE);
        editText.setText(savedValue);

        final String replaceValue = SAVED_STATE.getString(KEY_REPLACE_VALUE);
        replaceEdit.setText(replaceValue);

        backwardBox.setChecked(SAVED_STATE.getBoolean(KEY_DIRECTION));
        replaceAllBox.setChecked(SAVED_STATE.getBoolean(KEY_REPLACE_ALL));

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View view = setupViews(inflateLayout());
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(TextUtils.isEmpty(SAVED_STATE.getString(KEY_REPLACE_VALUE)) ?
                        R.string.find_string : R.string.replace,
                        new FindReplaceConfirmListener(this))
                .setNegativeButton(android.R.string.cancel,
                        new FindReplaceCancelListener(this));

        if (titleRes > 0) {
            builder.setTitle(titleRes);
        }
        return builder.create();
    }

    @Override
    public void onClick(View v) {
        // Remember the format before the base class changes it
        final InputFormat oldFormat = format;
        // super converts editText from oldFormat and then sets format to the new value. That is
        // why replaceEdit is converted from the captured oldFormat: for example, going from BINARY
        // to DECIMAL rewrites both fields from hex to decimal.
        super.onClick(v);

        // Update replaceEdit representation
        switch (v.getId()) {
            case R.id.find_binary_option:
                replaceEdit.setKeyListener(new HexKeyListener());
                if (replaceEdit.getText().length() > 0) {
                    String newText = convert(replaceEdit.getText().toString(), oldFormat, InputFormat.BINARY);
                    replaceEdit.setText(newText);
                }
                format = InputFormat.BINARY;
                break;

            case R.id.find_ascii_option:
                replaceEdit.setKeyListener(new TextKeyListener(TextKeyListener.Capitalize.NONE, false));
                if (replaceEdit.getText().length() > 0) {
                    String newText = convert(replaceEdit.getText().toString(), oldFormat, InputFormat.ASCII);
                    replaceEdit.setText(newText);
                }
                format = InputFormat.ASCII;
                break;

            case R.id.find_dec_option:
                replaceEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                if (replaceEdit.getText().length() > 0) {
                    String newText = convert(replaceEdit.getText().toString(), oldFormat, InputFormat.DECIMAL);
                    replaceEdit.setText(newText);
                }
                format = InputFormat.DECIMAL;
                break;
        }
    }

    @Override
    protected void submit() {
        final String input = editText.getText().toString().trim();
        if (TextUtils.isEmpty(input)) {
            Toast.makeText(getActivity(), R.string.wrong_input, Toast.LENGTH_SHORT).show();
            return;
        }
        final String replaceInput = replaceEdit.getText().toString().trim();

        RadioGroup radioGroup = (RadioGroup) getDialog().findViewById(R.id.find_radio_group);
        final byte[] value;
        final byte[] replace;
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.find_binary_option:
                value = ByteUtils.hexToBytes(input);
                // An empty replace field gives null, so the callback does a plain search. Each
                // field is parsed by the same checked format.
                replace = TextUtils.isEmpty(replaceInput) ? null : ByteUtils.hexToBytes(replaceInput);
                break;

            case R.id.find_ascii_option:
                value = input.getBytes();
                replace = TextUtils.isEmpty(replaceInput) ? null : replaceInput.getBytes();
                break;

            case R.id.find_dec_option:
                value = ByteUtils.decimalToBytes(input);
                replace = TextUtils.isEmpty(replaceInput) ? null : ByteUtils.decimalToBytes(replaceInput);
                break;

            default:
                throw new IllegalStateException("No handle for radiogroup");
        }

        if (callback != null) {
            callback.onSearch(value, replace, backwardBox.isChecked(), replaceAllBox.isChecked());
        }
    }

    /**
     * Trimmed texts and the format name are stored so setupViews can restore them; the format is
     * stored by name for valueOf.
     */
    @Override
    public void onDestroy() {
        // Save state
        SAVED_STATE.putBoolean(KEY_DIRECTION, backwardBox.isChecked());
        SAVED_STATE.putBoolean(KEY_REPLACE_ALL, replaceAllBox.isChecked());
        SAVED_STATE.putString(KEY_SEARCH_VALUE, editText.getText().toString().trim());
        SAVED_STATE.putString(KEY_DATA_TYPE, format.name());
        SAVED_STATE.putString(KEY_REPLACE_VALUE, replaceEdit.getText().toString().trim());

        super.onDestroy();
    }
}
