// Stand-in for the support library's android.support.v7.app.ActionBarDrawerToggle: keeps the
// framework action bar's home indicator (three bars that turn as the drawer slides) and its
// description in step with a DrawerLayout's start drawer.
package android.support.v7.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final int openDrawerContentDescRes;
    private final int closeDrawerContentDescRes;
    private BarsDrawable indicator;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.openDrawerContentDescRes = openDrawerContentDescRes;
        this.closeDrawerContentDescRes = closeDrawerContentDescRes;
    }

    /** Sets the indicator for the drawer's present state. */
    public void syncState() {
        boolean open = drawerLayout.isDrawerOpen(GravityCompat.START);
        update(open ? 1f : 0f, open);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        indicator = null;
        syncState();
    }

    private void update(float progress, boolean open) {
        android.app.ActionBar actionBar = activity.getActionBar();
        if (actionBar == null) {
            return;
        }
        if (indicator == null) {
            TypedArray a = actionBar.getThemedContext().obtainStyledAttributes(new int[]{android.R.attr.colorControlNormal});
            indicator = new BarsDrawable(a.getColor(0, 0xffffffff), activity.getResources().getDisplayMetrics().density);
            a.recycle();
            actionBar.setHomeAsUpIndicator(indicator);
        }
        indicator.setProgress(progress);
        actionBar.setHomeActionContentDescription(open ? closeDrawerContentDescRes : openDrawerContentDescRes);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        if (indicator != null) {
            indicator.setProgress(slideOffset);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        update(1f, true);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        update(0f, false);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    private static class BarsDrawable extends Drawable {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float density;
        private float progress;

        BarsDrawable(int color, float density) {
            this.density = density;
            paint.setColor(color);
            paint.setStrokeWidth(2 * density);
        }

        void setProgress(float progress) {
            this.progress = progress;
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            float half = 9 * density;
            canvas.save();
            canvas.rotate(180 * progress, bounds.exactCenterX(), bounds.exactCenterY());
            for (int i = -1; i <= 1; i++) {
                float y = bounds.exactCenterY() + i * 6 * density;
                canvas.drawLine(bounds.exactCenterX() - half, y, bounds.exactCenterX() + half, y, paint);
            }
            canvas.restore();
        }

        @Override
        public int getIntrinsicWidth() {
            return Math.round(24 * density);
        }

        @Override
        public int getIntrinsicHeight() {
            return Math.round(24 * density);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
