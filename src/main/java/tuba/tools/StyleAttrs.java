package tuba.tools;

/**
 * Attribute arrays for obtainStyledAttributes.
 */
public final class StyleAttrs {

    /**
     * Index 1 is android:button, the image a radio image button draws.
     */
    public static final int[] CompoundButton = {android.R.attr.background, android.R.attr.button};

    /**
     * No instances; the class only holds constant arrays.
     */
    private StyleAttrs() {
    }
}
