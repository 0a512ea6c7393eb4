/*
 * Compares two files side by side in two hex tables. setupViews binds the two HexEditorFragment
 * panes and opens the file browser for the first file. onActivityResult stores each chosen path
 * and posts a runnable for the next step; a result without a file name closes the screen. runDiff
 * shows a progress dialog, builds the diff list from diffTask and hands it to showDiff, which
 * installs diff data providers and paired scroll and zoom listeners on both tables. Every failure
 * path shows a toast and closes the screen.
 */
package tuba.tools;

import android.content.Intent;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import tuba.tools.filechooser.ChooserException;
import tuba.tools.block.DiffBuilder;
import tuba.tools.block.DiffDataProvider;
import tuba.tools.fragments.HexEditorFragment;
import tuba.tools.fragments.ProgressDialogFragment;
import tuba.tools.hexfull.R;
import tuba.tools.ui.BaseActivity;

public class HexDiffActivity extends BaseActivity {

    /**
     * Hold the paths the browser returned for request codes 1 and 2.
     */
    File firstFile, secondFile;

    HexEditorFragment firstTable, secondTable;

    /**
     * runDiff reads this and sets it back to null when done; onDestroy cancels it if it is still
     * set.
     */
    DiffBuilder diffTask;

    /**
     * Created on the thread that builds the activity; onActivityResult posts its next step through
     * it instead of running it inside the result callback.
     */
    private Handler handler = new Handler();

    void setupViews() {

        toolbar.setTitle(R.string.title_file_diff);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        firstTable = (HexEditorFragment) getSupportFragmentManager().findFragmentById(R.id.original_table);
        secondTable = (HexEditorFragment) getSupportFragmentManager().findFragmentById(R.id.modified_table);

        // Request code 1 starts the two-step pick; code 2 follows from the first step.
        startFilePicker(1, null);
    }

    /**
     * code serves both as the request code and as the title selector: 1 and 2 each get their own
     * title, and other values get none. When currentFile is given, only its last path segment is
     * sent as file_name.
     */
    protected void startFilePicker(int code, String currentFile) {

        // the builder's extra(...) overloads put extras; startForResult(int) starts it for a result
        HexFileBrowseIntentBuilder fileBrowseIntent = HexFileBrowseActivity_.
                intent(this).extra("req_id", code);
        switch (code) {
        case 1:
            fileBrowseIntent.extra("title", getString(R.string.select_first_file));
            break;
        case 2:
            fileBrowseIntent.extra("title", getString(R.string.select_second_file));
            break;
        }
        fileBrowseIntent.extra("show_exit_ad", false);
        if (currentFile != null) {
            fileBrowseIntent.extra("file_name", new File(currentFile).getName());
        }

        // The result comes back to onActivityResult with this code as requestCode.
        fileBrowseIntent.startForResult(code);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (diffTask != null) {
            diffTask.cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The browser reports the choice under the file_name extra. A cancelled pick brings no
        // data, so fileName stays null and the screen closes.
        String fileName = null;
        if (data != null && data.getExtras() != null) {
            fileName = data.getExtras().getString("file_name");
        }

        if (fileName == null) {
            finish();
            return;
        }

        // Once a file name is present, request codes other than 1 and 2 are ignored.
        switch (requestCode) {
        case 1:
            firstFile = new File(fileName);
            handler.post(new BrowseDiffRunnable(this));
            break;
        case 2:
            secondFile = new File(fileName);
            handler.post(new InitDiffRunnable(this));
            break;
        }
    }

    void runDiff() {

        showProgress();
        try {
            // The finally block clears diffTask and dismisses the progress dialog whether the
            // build succeeded or threw.
            showDiff(diffTask.buildDiffs());
        } catch (ChooserException e) {
            // A ChooserException shows its own message and closes the screen; any other error goes
            // to showDiff(null), which shows the generic error and closes.
            showMessage(e.getMessage(), true);
        } catch (Throwable e) {
            e.printStackTrace();
            showDiff(null);
        } finally {
            diffTask = null;
            dismissProgress();
        }
    }

    void showMessage(String message, boolean finish) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        if (finish) {
            finish();
        }
    }

    /**
     * A null list means the build failed. Each table gets a DiffDataProvider over the same list,
     * with true passed for the first table and false for the second.
     */
    void showDiff(ArrayList diffs) {

        if (diffs == null) {
            Toast.makeText(this, getString(R.string.error_build_diff), Toast.LENGTH_LONG).show();
            finish();
        } else {
            try {
                firstTable.getTable().setProvider(new DiffDataProvider(firstFile, diffs, true));
                firstTable.getTable().setOnScrollListener(new PrimaryOffsetListener(this));
                firstTable.getTable().setOnZoomListener(new PrimaryZoomListener(this));

                secondTable.getTable().setProvider(new DiffDataProvider(firstFile, diffs, false));
                secondTable.getTable().setOnScrollListener(new SecondaryOffsetListener(this));
                secondTable.getTable().setOnZoomListener(new SecondaryZoomListener(this));
            } catch (Throwable e) {
                Toast.makeText(this, getString(R.string.error_build_diff), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    void dismissProgress() {

        // The dialog is looked up by tag, so if none is attached this method does nothing.
        ProgressDialogFragment dialog = (ProgressDialogFragment) getSupportFragmentManager().
                findFragmentByTag(ProgressDialogFragment.TAG);
        if (dialog != null) {
            // Only a dismissal by the user closes the screen; this one leaves the tables showing.
            dialog.setOnDismissListener(null);
            dialog.dismissAllowingStateLoss();
        }
    }

    void showProgress() {

        // The tag check stops a second progress dialog from being shown while one is attached.
        if (getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG) == null) {
            ProgressDialogFragment dialog = ProgressDialogFragment.newInstance(getString(R.string.processing), false);
            dialog.setOnDismissListener(new FinishOnDismissListener(this));
            dialog.show(getSupportFragmentManager(), ProgressDialogFragment.TAG);
            // Added at once, so that the dismissProgress posted after it finds the dialog.
            getSupportFragmentManager().executePendingTransactions();
        }
    }
}
