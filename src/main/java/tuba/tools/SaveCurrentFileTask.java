/*
 * Saves the open document on a background thread behind a progress dialog, either in place or to a
 * new path. saveFile attaches a listener that publishes save progress, writes the file and returns
 * a map holding file_name or error; showResult reads that map on the UI thread to toast the
 * outcome and open the file when it was written elsewhere. The document is captured at
 * construction, so that one is saved even if the current document changes later.
 */
package tuba.tools;

import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import tuba.tools.block.PatchedFile;
import tuba.tools.filechooser.ChooserException;
import tuba.tools.filechooser.ProgressTask;
import tuba.tools.hexfull.R;

class SaveCurrentFileTask extends ProgressTask {
    final HexTableActivity tableActivity;
    PatchedFile hexFile;

    @Override
    protected Object doInBackground(Object[] params) {
        return saveFile((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((Map) result);
    }

    public SaveCurrentFileTask(HexTableActivity activity) {
        super(activity, activity.getString(R.string.saving_process), true);
        tableActivity = activity;
        hexFile = activity.getCurrentDocument();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (hexFile != null) {
            hexFile.cancel();
            Toast.makeText(tableActivity, tableActivity.getString(R.string.save_cancelled), Toast.LENGTH_LONG).show();
        }
    }

    // Lets the save progress listener reach the protected publishProgress
    void reportProgress(int progress) {
        publishProgress(new Integer[]{progress});
    }

    protected Map saveFile(String... paths) {
        String newPath = null;
        // Only a single argument is read as the target path; any other count saves in place.
        if (paths.length == 1) {
            newPath = paths[0];
        }
        hexFile.setListener(new SaveProgressListener(this));
        Map map = new HashMap();
        try {
            // No path, or one equal to the document's own path, saves in place.
            if (newPath != null && !newPath.equals(hexFile.getPath())) {
                hexFile.saveAs(new File(newPath));
            } else {
                hexFile.save();
            }
            // file_name is stored even when null, which showResult takes to mean an in-place save.
            map.put("file_name", newPath);
        } catch (ChooserException e) {
            e.printStackTrace();
            map.put("error", e.getMessage());
        }
        return map;
    }

    protected void showResult(Map map) {
        super.onPostExecute(map);
        if (map.containsKey("error")) {
            Toast.makeText(tableActivity, tableActivity.getString(R.string.file_not_saved) + ":\n" + map.get("error"), Toast.LENGTH_SHORT).show();
        } else if (map.containsKey("file_name")) {
            String savedPath = (String) map.get("file_name");
            if (savedPath != null) {
                Toast.makeText(tableActivity, tableActivity.getString(R.string.file_saved) + ":\n" + savedPath, Toast.LENGTH_SHORT).show();
                // Saving under a new path reopens the table on the new file.
                if (!savedPath.equals(tableActivity.getCurrentDocument().getPath())) {
                    tableActivity.openFileInTable(savedPath);
                }
            } else {
                Toast.makeText(tableActivity, tableActivity.getString(R.string.file_saved), Toast.LENGTH_SHORT).show();
            }
        } else {
            // A map with neither key is not expected from saveFile.
            throw new IllegalStateException("We got a problem here!");
        }
    }

}
