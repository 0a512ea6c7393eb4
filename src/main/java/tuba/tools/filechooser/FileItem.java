/*
 * Wraps a File together with a FileType that marks the root and parent entries.
 */
package tuba.tools.filechooser;

import java.io.File;

public class FileItem {
	private File file;
	private FileType type;

	public boolean isRoot() {
		return type == FileType.ROOT_FILE;
	}

	public FileItem(String path, FileType type) {
		file = new File(path);
		this.type = type;
	}

	public boolean isParent() {
		return type == FileType.PARENT_FILE;
	}

	/**
	 * Leaves type null, so isRoot and isParent both return false.
	 */
	public FileItem(File file) {
		this.file = file;
	}

	public String getPath() {
		return file.getAbsolutePath();
	}

	public File getFile() {
		return file;
	}

	public String toString() {
		return file.getName();
	}
}
