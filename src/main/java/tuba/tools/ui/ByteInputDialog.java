/*
 * Collects a byte pattern in a dialog fragment, typed as hex, text or decimal, and hands the
 * resulting bytes to a SearchCallback. The launcher's arguments choose which input formats are
 * offered and the title. setupViews wires the views and selects the current format, and
 * onCreateDialog wraps them in an alert with OK and Cancel buttons. Switching the format radio
 * button rewrites the typed text into the new format, so format must always name the
 * representation the text is in. OK goes through ConfirmClickListener to submit, which parses the
 * text according to the checked option.
 */
package tuba.tools.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.method.TextKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import tuba.tools.filechooser.ByteUtils;
import tuba.tools.hexfull.R;

public class ByteInputDialog extends DialogFragment implements View.OnClickListener {


    public static final String TAG = ByteInputDialog.class.getName();
    /**
     * Bit mask read from the "input_type" argument: 0x01 shows the hex option, 0x02 the text
     * option and 0x04 the decimal option. A missing argument keeps 0, which hides all three.
     */
    private int allowedTypes;
    protected EditText editText;
    /**
     * Representation the edit text currently holds. onClick converts from it before overwriting
     * it, and subclasses assign it before calling setupViews to restore a saved choice.
     */
    protected InputFormat format = InputFormat.BINARY;
    protected CheckBox backwardBox;
    /**
     * Any value of 0 or below, including this default of -1, leaves the dialog without a title.
     */
    protected int titleRes = -1;

    protected SearchCallback callback;

    protected View inflateLayout() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.byte_input_dialog, null, false);
    }

    /**
     * Runs from onCreateDialog before the alert exists. It reads the arguments and selects the
     * format, and subclasses override it to restore saved state around this call.
     */
    protected View setupViews(View view) {
        Bundle args = getArguments();
        allowedTypes = args.getInt("input_type", allowedTypes);
        titleRes = args.getInt("title_res", titleRes);

        editText = (EditText) view.findViewById(R.id.find_edit);
        editText.setKeyListener(new HexKeyListener());
        backwardBox = (CheckBox) view.findViewById(R.id.search_backward_box);

        // The focus listener posts a keyboard request, so requesting focus here brings up the soft
        // keyboard once the field is shown.
        editText.setOnFocusChangeListener(new DialogFocusListener(this));
        editText.requestFocus();

        final RadioButton binaryOpt = (RadioButton) view.findViewById(R.id.find_binary_option);
        final RadioButton asciiOpt = (RadioButton) view.findViewById(R.id.find_ascii_option);
        final RadioButton decOpt = (RadioButton) view.findViewById(R.id.find_dec_option);

        // Hiding an option only removes it from view: the option matching format is still checked
        // below even if it is hidden.
        if ((allowedTypes & 0x01) == 0) {
            binaryOpt.setVisibility(View.GONE);
        }

        if ((allowedTypes & 0x02) == 0) {
            asciiOpt.setVisibility(View.GONE);
        }

        if ((allowedTypes & 0x04) == 0) {
            decOpt.setVisibility(View.GONE);
        }

        // Calling onClick directly installs the key listener or input type for the starting
        // format; with format unchanged, any conversion is a same-format round trip. Click
        // listeners are attached only after this, for the user's own choices.
        switch (format) {
            case BINARY:
                binaryOpt.setChecked(true);
                onClick(binaryOpt);
                break;

            case DECIMAL:
                decOpt.setChecked(true);
                onClick(decOpt);
                break;

            case ASCII:
                asciiOpt.setChecked(true);
                onClick(asciiOpt);
                break;
        }
        binaryOpt.setOnClickListener(this);
        asciiOpt.setOnClickListener(this);
        decOpt.setOnClickListener(this);

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View view = setupViews(inflateLayout());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(android.R.string.ok, new ConfirmClickListener(this))
                .setNegativeButton(android.R.string.cancel, new CancelClickListener(this));

        if (titleRes > 0) {
            builder.setTitle(titleRes);
        }

        return builder.create();
    }


    /**
     * Decimal input becomes unsigned bytes with no sign byte, so "255" gives FF.
     * Text that does not parse throws out of this method.
     */
    protected void submit() {
        // Surrounding whitespace is dropped. Blank input shows a toast and returns without
        // reaching the callback.
        final String input = editText.getText().toString().trim();
        if (input.length() == 0) {
            Toast.makeText(getActivity(), R.string.wrong_input, Toast.LENGTH_SHORT).show();
            return;
        }
        // The checked radio button, not the format field, decides how the text is parsed.
        RadioGroup radioGroup = (RadioGroup) getDialog().findViewById(R.id.find_radio_group);
        final byte[] value;
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.find_binary_option:
                value = ByteUtils.hexToBytes(input);
                break;

            case R.id.find_ascii_option:
                // Text input is encoded with the platform default charset.
                value = input.getBytes();
                break;

            case R.id.find_dec_option:
                value = ByteUtils.decimalToBytes(input);
                break;

            default:
                throw new IllegalStateException("No handle for radiogroup");
        }

        if(callback != null) {
            // The replacement is always null and replace-all is always false here. Backward is
            // false when the layout has no backward box.
            callback.onSearch(value, null,  backwardBox != null && backwardBox.isChecked(), false);
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch converts the existing text from the old format to the chosen one and only
        // then updates format; assigning format first would make convert read the text in the
        // wrong format. For example, going from DECIMAL "255" to hex rewrites the field as the hex
        // of the byte FF.
        switch (v.getId()) {
            case R.id.find_binary_option:
                editText.setKeyListener(new HexKeyListener());
                if (editText.getText().length() > 0) {
                    String old = editText.getText().toString();
                    String newText = convert(old, format, InputFormat.BINARY);
                    editText.setText(newText);
                }
                format = InputFormat.BINARY;
                break;

            case R.id.find_ascii_option:
                editText.setKeyListener(new TextKeyListener(TextKeyListener.Capitalize.NONE, false));
                if (editText.getText().length() > 0) {
                    String old = editText.getText().toString();
                    String newText = convert(old, format, InputFormat.ASCII);
                    editText.setText(newText);
                }
                format = InputFormat.ASCII;
                break;

            case R.id.find_dec_option:
                // Decimal entry switches to a numeric input type instead of installing a key
                // listener.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);

                if (editText.getText().length() > 0) {
                    String old = editText.getText().toString();
                    String newText = convert(old, format, InputFormat.DECIMAL);
                    editText.setText(newText);
                }
                format = InputFormat.DECIMAL;
                break;
        }
    }

    public void setCallback(SearchCallback callback) {
        this.callback = callback;
    }

    /**
     * An unknown format leaves bytes null. Converting to DECIMAL reads the bytes as unsigned, so FF
     * becomes "255", and keeps a leading zero byte as a leading 0, so 00 FF becomes "0255".
     */
    protected String convert(String value, InputFormat from, InputFormat to) {
        // Converts through bytes: the first switch parses value according to from, and the second
        // renders those bytes according to to, so all nine format pairs share one path.
        String result = null;
        byte[] bytes = null;
        switch (from) {
            case BINARY:
                bytes = ByteUtils.hexToBytes(value);
                break;

            case DECIMAL:
                bytes = ByteUtils.decimalToBytes(value);
                break;

            case ASCII:
                bytes = value.getBytes();
                break;
        }
        switch (to) {
            case BINARY:
                result = ByteUtils.toHex(bytes);
                break;

            case DECIMAL:
                result = ByteUtils.bytesToDecimal(bytes);
                break;

            case ASCII:
                result = new String(bytes);
                break;
        }

        return result;
    }
}
