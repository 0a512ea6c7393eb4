/*
 * Reports whether external storage is writable, reading the storage state again on every call.
 */
package tuba.tools.filechooser;

import android.os.Environment;

public class StorageState {
	private boolean readable;
	private boolean writable;

	public StorageState() {

	}

	private void refreshState() {
		String state = Environment.getExternalStorageState();

		// Only MEDIA_MOUNTED counts as writable; a read-only mount is marked readable only.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			writable = true;
			readable = true;
		} else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			readable = true;
			writable = false;
		} else {
			writable = false;
			readable = false;
		}
	}

	public boolean isExternalWritable() {
		refreshState();
		return writable;
	}
}
