/*
 * Background task that loads a diff file into an already open document. The first path names the
 * open document's provider and the second names the chosen diff file, so two paths are required.
 * The worker returns a map with either "file_name" or "error". The main-thread callback shows that
 * error, or redraws the table and reports the loaded file.
 */
package tuba.tools;

import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import tuba.tools.filechooser.ChooserException;
import tuba.tools.filechooser.ProgressTask;
import tuba.tools.block.PatchedFile;
import tuba.tools.block.ProviderManager;
import tuba.tools.hexfull.R;

class LoadDiffTask
    extends ProgressTask
{
    final HexTableActivity tableActivity;

    public LoadDiffTask(HexTableActivity activity) {
        super(activity, activity.getString(R.string.loading_process), false);
        tableActivity = activity;
    }

    protected Map loadDiff(String... paths) {
        String fileName = paths[0];
        String selectedFileName = paths[1];
        Map results = new HashMap();
        PatchedFile document;
        try {
            // A failed lookup is handled like a missing document, which reports "file not opened".
            document = ProviderManager.getInstance().getProvider(fileName);
        } catch (Exception e) {
            e.printStackTrace();
            document = null;
        }
        if (document != null) {
            try {
                // Only a ChooserException from loading becomes an error entry. The chosen diff
                // path is stored only after a successful load.
                document.load(new File(selectedFileName));
                results.put("file_name", selectedFileName);
            } catch (ChooserException e) {
                e.printStackTrace();
                results.put("error", e.getMessage());
            }
        } else {
            results.put("error", tableActivity.getString(R.string.file_not_opened));
        }
        return results;
    }

    protected void onDiffLoaded(Map result) {
        super.onPostExecute(result);
        if (result.containsKey("error")) {
            Toast.makeText(activity, activity.getString(R.string.error) + " : " + result.get("error"), Toast.LENGTH_LONG).show();
        } else {
            //перерисовать таблицу с изменениями
            tableActivity.getCurrentFragment().getTable().invalidate();
            Toast.makeText(activity, activity.getString(R.string.diff_loaded) + " : " + result.get("file_name"), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadDiff((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onDiffLoaded((Map) result);
    }
}
