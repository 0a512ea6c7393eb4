/*
 * Adds no members to FileBrowserActivity; HexFileBrowseActivity_ builds on it.
 */
package tuba.tools;

public class HexFileBrowseActivity
        extends FileBrowserActivity {
}
