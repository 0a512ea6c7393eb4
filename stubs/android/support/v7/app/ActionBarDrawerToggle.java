// Stand-in for the support library's android.support.v7.app.ActionBarDrawerToggle: keeps the
// framework action bar's home button description in step with a DrawerLayout's start drawer
// (the framework's own up indicator shows).
package android.support.v7.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final int openDrawerContentDescRes;
    private final int closeDrawerContentDescRes;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.openDrawerContentDescRes = openDrawerContentDescRes;
        this.closeDrawerContentDescRes = closeDrawerContentDescRes;
    }

    /** Describes the home button for the drawer's present state. */
    public void syncState() {
        update(drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    public void onConfigurationChanged(Configuration newConfig) {
        syncState();
    }

    private void update(boolean open) {
        android.app.ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setHomeActionContentDescription(open ? closeDrawerContentDescRes : openDrawerContentDescRes);
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        update(true);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        update(false);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
