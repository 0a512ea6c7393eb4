/*
 * Orders file chooser entries. Root entries come first and the parent entry next, then directories
 * before files, and finally names compared ignoring case.
 */
package tuba.tools.filechooser;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator {

	/**
	 * Raw Comparator, so both arguments must be FileItem or the cast throws ClassCastException.
	 */
	public int compare(Object o1, Object o2) {
		return compareFiles((FileItem) o1, (FileItem) o2);
	}

	public int compareFiles(FileItem left, FileItem right) {
		int result = -1;

		File leftFile = left.getFile();
		File rightFile = right.getFile();

		if (left.isRoot() | right.isRoot()) {
			if (left.isRoot()) {
				result = -1;
			} else if (right.isRoot()) {
				result = 1;
			}
		} else if (left.isParent() || right.isParent()) {
			if (left.isParent()) {
				result = -1;
			} else if (right.isParent()) {
				result = 1;
			}
		} else if (leftFile.isDirectory() && !rightFile.isDirectory()) {
			result = -1;
		} else if (!leftFile.isDirectory() && rightFile.isDirectory()) {
			result = 1;
		} else {
			result = leftFile.getName().compareToIgnoreCase(rightFile.getName());
		}

		return result;
	}

}
