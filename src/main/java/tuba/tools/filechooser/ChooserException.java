/*
 * Checked exception that keeps its text in its own field and returns it from getMessage, so each
 * constructor decides the message.
 */
package tuba.tools.filechooser;

import tuba.tools.HexApp_;

public class ChooserException extends Exception {
    private String message;

    public ChooserException(String message, Throwable tr) {
        super(tr);
        this.message = message;
    }

    public ChooserException(Throwable tr) {
        // Takes the cause's own message as this exception's text.
        this(tr.getMessage(), tr);
    }

    public ChooserException() {
        this.message = "";
    }

    public ChooserException(String message) {
        this.message = message;
    }

    public ChooserException(int stringResource) {
        // Resolves the string resource through the app instance, which must already exist.
        this.message = HexApp_.getInstance().getString(stringResource);
    }

    @Override
    public String getMessage() {
        return message;
    }
}
