/*
 * Background task that opens a file's provider and, back on the main thread, shows it in a table.
 * The worker asks ProviderManager for the provider of the first path and keeps any Throwable it
 * raises. The main-thread callback does nothing if the activity is finishing. Otherwise it adds
 * the path to the drawer, shows the table and unlocks the drawer, or it shows the saved error.
 */
package tuba.tools;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import tuba.tools.filechooser.ProgressTask;
import tuba.tools.block.PatchedFile;
import tuba.tools.block.ProviderManager;
import tuba.tools.hexfull.R;

class OpenFileTask
    extends ProgressTask
{

    final HexTableActivity tableActivity;
    /**
     * Written on the worker thread and read in onDocumentLoaded; it is set only when the lookup
     * threw.
     */
    private Throwable error;

    public OpenFileTask(HexTableActivity activity) {
        super(activity, activity.getString(R.string.file_opening), false);
        tableActivity = activity;
    }

    protected PatchedFile loadDocument(String... paths) {
        PatchedFile document;
        try {
            document = ProviderManager.getInstance().getProvider(paths[0]);
        } catch (Throwable throwable) {
            error = throwable;
            document = null;
        }
        return document;
    }

    protected void onDocumentLoaded(PatchedFile document) {
        super.onPostExecute(document);
        if (!tableActivity.isFinishing()) {
            if (document != null) {
                // The drawer entry and the fragment tag both use the document's absolute path, not
                // the requested text.
                String path = document.getAbsolutePath();
                ArrayAdapter adapter = (ArrayAdapter) tableActivity.drawerList.getAdapter();
                // The position check keeps a path from being listed twice when the same file is
                // opened again.
                if (adapter.getPosition(path) < 0) {
                    adapter.add(path);
                }
                tableActivity.findViewById(R.id.open_file_block).setVisibility(View.GONE);
                FragmentTransaction transaction = tableActivity.getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                tableActivity.showFileTable(transaction, path);
                tableActivity.enableDrawer();
                tableActivity.supportInvalidateOptionsMenu();
            } else {
                String message = tableActivity.getString(R.string.cant_open_file) + ":\n";
                message += error.getMessage();
                Toast.makeText(tableActivity, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadDocument((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onDocumentLoaded((PatchedFile) result);
    }
}
