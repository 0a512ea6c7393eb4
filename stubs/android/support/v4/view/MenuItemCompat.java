// Stand-in for the support library's android.support.v4.view.MenuItemCompat: the framework
// MenuItem calls.
package android.support.v4.view;

import android.view.MenuItem;
import android.view.View;

public class MenuItemCompat {

    public interface OnActionExpandListener extends MenuItem.OnActionExpandListener {
    }

    public static MenuItem setOnActionExpandListener(MenuItem item, OnActionExpandListener listener) {
        return item.setOnActionExpandListener(listener);
    }

    public static boolean collapseActionView(MenuItem item) {
        return item.collapseActionView();
    }

    public static View getActionView(MenuItem item) {
        return item.getActionView();
    }
}
