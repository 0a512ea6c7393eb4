/*
 * Callback receiving an int index when that index changes.
 */
package tuba.tools.ui;

public interface OnIndexChangedListener {
    void onIndexChanged(int index);
}
