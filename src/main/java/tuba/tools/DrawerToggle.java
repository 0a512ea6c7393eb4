package tuba.tools;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;

/**
 * The drawer toggle of the main screen, built with the activity that holds the drawer.
 */
class DrawerToggle extends ActionBarDrawerToggle {
    /**
     * The first activity argument is neither stored nor used; only host reaches the superclass.
     */
    DrawerToggle(HexTableActivity activity, Activity host, DrawerLayout drawerLayout, int openRes, int closeRes) {
        super(host, drawerLayout, openRes, closeRes);
    }
}
