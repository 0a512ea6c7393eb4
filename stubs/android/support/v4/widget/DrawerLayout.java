// Stand-in for the support library's android.support.v4.widget.DrawerLayout: the first child is
// the content; the child with layout_gravity start (or left) is a drawer shown over it, with its
// shadow at the edge. A tap on the content closes an unlocked drawer.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    public static final int LOCK_MODE_UNLOCKED = 0;
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    private DrawerListener listener;
    private Drawable shadow;
    private int lockMode;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        drawer().setVisibility(GONE);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    public void setDrawerShadow(int resId, int gravity) {
        shadow = getContext().getDrawable(resId);
    }

    /** Locking closed closes the drawer; the lock stops only the user, not openDrawer. */
    public void setDrawerLockMode(int lockMode) {
        this.lockMode = lockMode;
        if (lockMode == LOCK_MODE_LOCKED_CLOSED) {
            show(false);
        }
    }

    public boolean isDrawerOpen(int gravity) {
        return drawer().getVisibility() == VISIBLE;
    }

    public void openDrawer(int gravity) {
        show(true);
    }

    public void closeDrawer(int gravity) {
        show(false);
    }

    private View drawer() {
        // The drawer is always the last child; DrawerLayout picks drawers by their layout_gravity.
        return getChildAt(getChildCount() - 1);
    }

    private void show(boolean open) {
        if (isDrawerOpen(0) != open) {
            drawer().setVisibility(open ? VISIBLE : GONE);
            if (listener != null) {
                // The offset jumps straight to 0 or 1 and onDrawerStateChanged never fires;
                // DrawerLayout animates the slide and reports each state.
                listener.onDrawerSlide(drawer(), open ? 1f : 0f);
                if (open) {
                    listener.onDrawerOpened(drawer());
                } else {
                    listener.onDrawerClosed(drawer());
                }
            }
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (child == drawer() && shadow != null) {
            shadow.setBounds(child.getRight(), child.getTop(), child.getRight() + shadow.getIntrinsicWidth(), child.getBottom());
            shadow.draw(canvas);
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isDrawerOpen(0) && ev.getX() >= drawer().getRight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && lockMode == LOCK_MODE_UNLOCKED) {
            closeDrawer(0);
        }
        return isDrawerOpen(0) || super.onTouchEvent(ev);
    }
}
