/*
 * Lists a directory off the main thread and shows the result in the fragment's list. onPreExecute
 * hides the list and shows the activity's busy indicator. loadFiles then runs in the background:
 * it updates the fragment's currentPath and the saved path preference, reads entries through the
 * root helper, and sorts them. Afterwards, showFiles runs on the main thread. It shows the list
 * again and either displays the error toast or installs a new FileAdapter along with the items and
 * the path label.
 */
package tuba.tools.fragments;

import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tuba.tools.filechooser.FileAdapter;
import tuba.tools.filechooser.FileComparator;
import tuba.tools.filechooser.FileItem;
import tuba.tools.filechooser.FileType;
import tuba.tools.shell.RootHelper;

class ListFilesTask extends AsyncTask<String, Void, ArrayList<FileItem>> {

  final FileChooserFragment fragment;
  /**
   * Written in the background when listing fails and read by showFiles on the main thread. It is
   * cleared before each run.
   */
  private String errorMessage;

  ListFilesTask(FileChooserFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  protected ArrayList<FileItem> doInBackground(String... params) {
    return loadFiles(params);
  }

  @Override
  protected void onPostExecute(ArrayList<FileItem> files) {
    showFiles(files);
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    errorMessage = null;
    fragment.getActivity().setProgressBarIndeterminateVisibility(true);
    fragment.setListShown(false);
  }

  protected ArrayList<FileItem> loadFiles(String... params) {
    // Remembers the requested path and saves it to preferences before listing; if the listing
    // then fails, the path of the list still shown is put back.
    final String shownPath = fragment.currentPath;
    // params[0] is the directory to open. Only this first element is used.
    fragment.currentPath = params[0];
    fragment.preferences.getCurrentPath().put(fragment.currentPath);
    ArrayList<FileItem> files = new ArrayList<>();
    try {
      File currFile = new File(fragment.currentPath);
      List<File> fileList = RootHelper.getInstance().listFiles(fragment.getActivity(), fragment.currentPath);
      // Every directory except the root gets root and parent entries next to its children. For
      // example, "/sdcard/Download" adds "/" and "/sdcard", and the sort then decides their final
      // position.
      if (!fragment.currentPath.equals("/")) {
        files.add(new FileItem("/", FileType.ROOT_FILE));
        files.add(new FileItem(currFile.getParent(), FileType.PARENT_FILE));
      }
      for (File f : fileList) {
        files.add(new FileItem(f));
      }
      Collections.sort(files, new FileComparator());
    } catch (Throwable e) {
      e.printStackTrace();
      files = null;
      errorMessage = e.getMessage();
      fragment.currentPath = shownPath;
      fragment.preferences.getCurrentPath().put(shownPath);
    }
    return files;
  }

  protected void showFiles(ArrayList<FileItem> files) {
    super.onPostExecute(files);

    // Skips all UI work if the fragment lost its activity or view while the task ran.
    if (fragment.getActivity() == null || fragment.getView() == null)
      return;

    fragment.setListShown(true);
    fragment.getActivity().setProgressBarIndeterminateVisibility(false);
    if (files == null) {
      Toast.makeText(fragment.getActivity(), errorMessage, Toast.LENGTH_LONG).show();
    } else {
      // On success, both the items field and a newly built adapter replace the previous list.
      fragment.items = files;
      fragment.pathView.setText(" > " + fragment.currentPath);
      FileAdapter adapter = new FileAdapter(fragment.getActivity(), files);
      fragment.setListAdapter(adapter);
    }

  }
}
