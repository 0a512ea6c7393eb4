/*
 * Kinds of chooser entries; FileItem tests ROOT_FILE and PARENT_FILE.
 */
package tuba.tools.filechooser;

public enum FileType {
	SIMPLE_FILE, ROOT_FILE, PARENT_FILE, NEW_FILE, NEW_DIRECTORY
}
