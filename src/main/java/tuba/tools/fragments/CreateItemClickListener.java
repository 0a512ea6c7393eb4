/*
 * Handles the confirm button of the create dialog. A file name is turned into a path under the
 * fragment's current directory and returned as the result. A directory name is created through the
 * root shell, and then the listing is reloaded. Any IOException is shown as a long toast.
 */
package tuba.tools.fragments;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import tuba.tools.hexfull.R;
import tuba.tools.shell.RootHelper;

class CreateItemClickListener implements DialogInterface.OnClickListener {

  final FileChooserFragment fragment;
  final View view;

  CreateItemClickListener(FileChooserFragment fragment, View view) {
    this.fragment = fragment;
    this.view = view;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    RadioGroup group = (RadioGroup) view.findViewById(R.id.create_group);
    try {
      RootHelper shell = RootHelper.getInstance();

      // Any other checked id, including -1 when no radio button is checked, matches no case and
      // does nothing.
      switch (group.getCheckedRadioButtonId()) {
        case R.id.file_radio:
          String fileName = ((TextView) view.findViewById(R.id.file_name)).getText().toString();
          if (!TextUtils.isEmpty(fileName)) {
            // Empty names are skipped. This branch only joins the path and returns it, so
            // "/sdcard" and "a.bin" give "/sdcard/a.bin".
            String filePath = fragment.currentPath + "/" + fileName;
            fragment.returnResult(filePath);
          }
          break;
        case R.id.dir_radio:
          String dirName = ((TextView) view.findViewById(R.id.file_name)).getText().toString();
          if (!TextUtils.isEmpty(dirName)) {
            shell.createNewDirectory(fragment.getActivity(), fragment.currentPath + "/" + dirName);
            // Reloads the current directory so the new folder shows up in the list.
            fragment.loadDirectory(fragment.currentPath);
          }
          break;
      }
    } catch (IOException e) {
      Toast.makeText(fragment.getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
      e.printStackTrace();
    }
  }
}
