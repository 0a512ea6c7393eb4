/*
 * Dialog fragment asking for a file path, prefilled from the SelectFileDialog.file_name argument,
 * with OK, Cancel and Browse actions. Each button's listener forwards to a listener the caller
 * stores on the fragment, so callers set behaviour through the setters and read the typed path
 * with getFilePath while the dialog is showing.
 */
package tuba.tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import tuba.tools.hexfull.R;

public class SelectFileDialog extends DialogFragment {
    String filePath;
    DialogInterface.OnClickListener browseListener;
    DialogInterface.OnClickListener positiveListener;
    DialogInterface.OnClickListener negativeListener;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            // Missing arguments leave filePath null, so the text field starts empty.
            filePath = getArguments().getString("SelectFileDialog.file_name");
        }
        // Retaining the instance keeps the stored listeners and path across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.save_file_dilaog, null);
        view.findViewById(R.id.browse_button).setOnClickListener(new BrowseClickListener(this));
        ((EditText) view.findViewById(R.id.file_path)).setText(filePath);
        HexApp_.getInstance().trackScreen("SelectFileDialog");
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.select_file).setView(view)
                .setPositiveButton(android.R.string.ok, new OkClickListener(this))
                .setNegativeButton(android.R.string.cancel, new CancelClickListener(this))
                .create();
    }

    public void setPositiveListener(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public void setBrowseListener(DialogInterface.OnClickListener browseListener) {
        this.browseListener = browseListener;
    }

    public String getFilePath() {
        // Reads the live text field rather than filePath, so user edits count; returns null when
        // no dialog exists.
        if (getDialog() != null) {
            return ((EditText) getDialog().findViewById(R.id.file_path)).getText().toString();
        }
        return null;
    }
}
