/*
 * Callback receiving a long id when that id changes.
 */
package tuba.tools.ui;

public interface OnIdChangedListener {
    void onIdChanged(long id);
}
