/*
 * Drives the hex editor's contextual action mode. Creating it inflates the copy/paste menu and,
 * when a data provider exists, switches the hex table to selection mode 2, shows the selection bar
 * and installs ActionSelectionListener to mirror the selection range. The menu items copy, cut,
 * select all, start a paste by placing a position marker, or open a fill-by-value dialog whose OK
 * button is handled by MarkerFillClickListener. Destroying the mode hides the bar, drops the
 * listener and sets fragment.actionMode to null, which ActionSelectionListener checks before doing
 * anything.
 */
package tuba.tools.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Point;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import tuba.tools.hexfull.R;
import tuba.tools.ui.HexKeyListener;

class ActionModeCallback implements ActionMode.Callback {
	final HexEditorFragment fragment;


    ActionModeCallback(HexEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = fragment.getActivity().getMenuInflater();
        inflater.inflate(R.menu.copypast_menu, menu);

        // Without a provider no data is loaded, so the menu still appears but the table keeps its
        // current mode and no selection listener is set.
        if (fragment.hexTable.getProvider() != null) {
            fragment.hexTable.setMode(2);
            fragment.selectionBar.setVisibility(View.VISIBLE);
            fragment.hexTable.setOnSelectionChangeListener(new ActionSelectionListener(this));
        }

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework that the menu was not changed here.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.copy_item) {
            if (fragment.hexTable.getProvider() != null) {
                try {
                    // copySelection returns false when nothing is selected; a very large block can run
                    // out of memory, which is caught below.
                    Toast.makeText(fragment.getActivity(), (fragment.hexTable.copySelection() ? R.string.block_copied : R.string.no_selected_block), Toast.LENGTH_SHORT).show();
                } catch (OutOfMemoryError e) {
                    Toast.makeText(fragment.getActivity(), fragment.getString(R.string.block_is_too_big), Toast.LENGTH_LONG).show();
                    // Returning false here leaves the action mode open, while the other copy
                    // outcomes fall through and finish it below.
                    return false;
                }
            }
            fragment.actionMode.finish();
        } else if (item.getItemId() == R.id.paste_item) {
            if (fragment.hexTable.getProvider() != null) {
                if (fragment.hexTable.hasCopiedData()) {
                    // The marker goes to the middle of the view: x is the half width, y the half
                    // height.
                    Point p = new Point(fragment.hexView.getWidth() / 2, fragment.hexView.getHeight() / 2);
                    fragment.hexView.showPosMarker(p);
                    fragment.hexTable.clearSelection();
                    fragment.hexTable.setMode(4);
                    // The paste point starts at the data pointer plus half the cells on screen:
                    // with 16 columns and 20 rows that is the pointer plus 160.
                    fragment.hexTable.setPasteAfter(fragment.hexTable.getDataPointer() + fragment.hexTable.getColumns() * fragment.hexTable.getRows() / 2);
                    fragment.hexTable.invalidate();
                    Toast.makeText(fragment.getActivity(), R.string.put_marker, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(fragment.getActivity(), R.string.no_copied_block, Toast.LENGTH_SHORT).show();
                }
            }
            fragment.actionMode.finish();
        } else if (item.getItemId() == R.id.paste_empty_item) {
            LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
            View v = inflater.inflate(R.layout.paste_empty_block_dialog, null);

            final EditText fillByValue = (EditText) v.findViewById(R.id.fill_by_value);
            fillByValue.setKeyListener(new HexKeyListener());
            final EditText size = (EditText) v.findViewById(R.id.block_size);

            Dialog dialog = new AlertDialog.Builder(fragment.getActivity())
                    .setTitle(R.string.fill_by_value)
                    .setView(v)
                    .setPositiveButton(android.R.string.ok, new NoOpClickListener(this))
                    .setNegativeButton(android.R.string.cancel, new CancelPasteListener(this))
                    .create();
            dialog.show();

            // getButton only gives a button once the dialog has been shown, so the listener is
            // swapped in after the first show; replacing it this way means OK no longer dismisses
            // the dialog by itself, and MarkerFillClickListener, which is handed the dialog,
            // decides what happens.
            Button ok = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
            if (ok != null) {
                ok.setOnClickListener(new MarkerFillClickListener(this, fillByValue, size, dialog));
            }
            dialog.show();

            // The action mode ends right away, while the dialog stays up on its own.
            fragment.actionMode.finish();
        } else if (item.getItemId() == R.id.cut_item) {
            if (fragment.hexTable.getProvider() != null) {
                if (fragment.hexTable.hasMarkedSection()) {
                    fragment.hexTable.deleteSelection();
                    Toast.makeText(fragment.getActivity(), R.string.block_removed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(fragment.getActivity(), R.string.no_selected_block, Toast.LENGTH_SHORT).show();
                }
            }
            fragment.actionMode.finish();
        } else if (item.getItemId() == R.id.select_all) {
            // Selects from offset 0 to the last byte, so a length of 256 gives the range 0 to 255.
            fragment.hexTable.setSelectionRange(0L, fragment.dataProvider.getLength() - 1L);
            fragment.hexTable.invalidate();
        }

        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Only modes 1 and 2 have their selection cleared; any other mode, such as 4 set by the
        // paste item, keeps its state after the action bar closes.
        if (fragment.hexTable.getMode() == 2 || fragment.hexTable.getMode() == 1) {
            fragment.hexTable.clearSelection();
        }
        fragment.selectionBar.setVisibility(View.GONE);
        fragment.hexTable.setOnSelectionChangeListener(null);
        fragment.hexTable.invalidate();
        fragment.actionMode = null;
    }
}
