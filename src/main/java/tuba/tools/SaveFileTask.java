/*
 * Exports a file as gzip to a target path on a background thread behind a progress dialog.
 * saveFile gets the document for the source path from the provider manager and returns a map with
 * either file_name or error, which showResult turns into a long toast.
 */
package tuba.tools;

import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import tuba.tools.block.PatchedFile;
import tuba.tools.block.ProviderManager;
import tuba.tools.filechooser.ChooserException;
import tuba.tools.filechooser.ProgressTask;
import tuba.tools.hexfull.R;

class SaveFileTask extends ProgressTask {
    final HexTableActivity tableActivity;

    @Override
    protected Object doInBackground(Object[] params) {
        return saveFile((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((Map) result);
    }

    public SaveFileTask(HexTableActivity activity) {
        super(activity, activity.getString(R.string.saving_process), false);
        tableActivity = activity;
    }

    protected Map saveFile(String... paths) {
        // At least two paths are needed: source first, target second.
        String originalPath = paths[0];
        String targetPath = paths[1];
        PatchedFile document = null;
        try {
            // A lookup failure is only printed and leaves document null, which then becomes the
            // file-not-opened error.
            document = ProviderManager.getInstance().getProvider(originalPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map map = new HashMap<>();
        if (document != null) {
            try {
                document.exportGzip(new File(targetPath));
                map.put("file_name", targetPath);
            } catch (ChooserException exception) {
                map.put("error", exception.getMessage());
            }
        } else {
            map.put("error", tableActivity.getString(R.string.file_not_opened));
        }
        return map;
    }

    protected void showResult(Map map) {
        super.onPostExecute(map);
        if (map.containsKey("error")) {
            // error takes priority; any map without it is reported as saved.
            Toast.makeText(activity, activity.getString(R.string.error) + " : " + map.get("error"), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, activity.getString(R.string.file_saved) + " : " + map.get("file_name"), Toast.LENGTH_LONG).show();
        }
    }
}
