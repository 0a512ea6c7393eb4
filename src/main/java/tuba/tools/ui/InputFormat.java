/*
 * Text representations that the byte dialogs accept and convert between; constant names are saved
 * and restored with valueOf.
 */
package tuba.tools.ui;

public enum  InputFormat {
    ASCII,
    BINARY,
    DECIMAL,
}
