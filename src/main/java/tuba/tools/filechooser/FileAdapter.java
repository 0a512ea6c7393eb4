/*
 * Builds the list rows for a file chooser, showing each FileItem with a folder or file icon and a
 * one-line title.
 */
package tuba.tools.filechooser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tuba.tools.block.DiffAdapter;
import tuba.tools.hexfull.R;

public class FileAdapter extends DiffAdapter<FileItem> {
	public static final String TAG = FileAdapter.class.getName();

	public FileAdapter(Context context, List<FileItem> data) {
		super(context, 0, 0,data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileItem item = getItem(position);

		View row = convertView;
		// Reuses a recycled row when one is given; otherwise it inflates the row layout with no
		// parent.
		if (row == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(getContext());
			row = layoutInflater.inflate(R.layout.file_choiser_row, null);
		}


		ImageView image = (ImageView) row.findViewById(R.id.file_choiser_row_image);
		TextView text = (TextView) row.findViewById(R.id.file_choiser_row_text)	;

		StringBuilder title = new StringBuilder();

		// Directories get a "/" prefix, so a parent entry that is a directory reads "/..".
		if (item.getFile().isDirectory()) {
			image.setImageResource(R.drawable.ic_folder_grey);
			title.append("/");
		} else {
			image.setImageResource(R.drawable.ic_insert_drive_file_grey);
		}

		// The parent entry shows ".." instead of its real name.
		if (item.isParent()) {
			title.append("..");
		} else {
			title.append(item.getFile().getName());
		}

		text.setText(title);

		return row;
	}
}
