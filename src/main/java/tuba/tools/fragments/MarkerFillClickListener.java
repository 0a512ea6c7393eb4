/*
 * Handles the confirm button of a fill dialog: it centres the position marker, clears any
 * selection and checks that value and size are filled in, then puts hexTable in mode 8 with the
 * fill size and value and shows the put_marker hint.
 */
package tuba.tools.fragments;

import android.app.Dialog;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import tuba.tools.filechooser.ByteUtils;
import tuba.tools.hexfull.R;

class MarkerFillClickListener
        implements View.OnClickListener {


    private final ActionModeCallback callback;
    private final EditText valueField;
    private final EditText sizeField;
    private final Dialog dialog;

    MarkerFillClickListener(final ActionModeCallback callback, final EditText valueField, final EditText sizeField, final Dialog dialog) {
        this.callback = callback;
        this.valueField = valueField;
        this.sizeField = sizeField;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        // The marker starts at the middle of the view: half the width as x, half the height as y.
        callback.fragment.hexView.showPosMarker(new Point(callback.fragment.hexView.getWidth() / 2, callback.fragment.hexView.getHeight() / 2));
        // Marker and selection change before validation, so they change even when the dialog stays
        // open with an error.
        callback.fragment.hexTable.clearSelection();
        if (TextUtils.isEmpty(valueField.getText())) {
            valueField.setError(callback.fragment.getString(R.string.cant_be_empty));
            return;
        }
        if (TextUtils.isEmpty(sizeField.getText())) {
            sizeField.setError(callback.fragment.getString(R.string.cant_be_empty));
            return;
        }
        final byte[] data = ByteUtils.hexToBytes(valueField.getText().toString());
        callback.fragment.hexTable.setMode(8);
        // The size text goes through Integer.parseInt, so it must be a decimal int.
        callback.fragment.hexTable.setFillDataSize(Integer.parseInt(sizeField.getText().toString()));
        // Only the first parsed byte becomes the fill value, and an empty result gives 0.
        callback.fragment.hexTable.setFillValue(data.length > 0 ? data[0] : (byte) 0);
        callback.fragment.hexTable.invalidate();
        Toast.makeText(callback.fragment.getActivity(), R.string.put_marker, Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }
}
