/*
 * Receives search bytes, optional replacement bytes, the direction and the replace-all flag.
 */
package tuba.tools.ui;

public interface SearchCallback {
    void onSearch(final byte[] value, final byte[] replace, boolean backward, boolean all);
}
