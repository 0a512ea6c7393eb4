/*
 * Restricts typed input to HEX_CHARS, the sixteen hex digits in both letter cases plus space, and
 * reports a plain text input type with suggestions turned off.
 */
package tuba.tools.ui;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Lets only hex digits and spaces into a field.
 */
public class HexKeyListener extends NumberKeyListener {

    private static final char[] HEX_CHARS = "0123456789abcdefABCDEF ".toCharArray();

    @Override
    protected char[] getAcceptedChars() {
        return HEX_CHARS;
    }

    @Override
    public int getInputType() {
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
    }
}
