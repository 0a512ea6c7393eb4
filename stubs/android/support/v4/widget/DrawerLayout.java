// Stand-in for the support library's android.support.v4.widget.DrawerLayout: the first child is
// the content; a child with layout_gravity start (or left/right) is a drawer that slides in over
// it. A tap on the dimmed content closes an unlocked drawer.
package android.support.v4.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    public static final int LOCK_MODE_UNLOCKED = 0;
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;

    public static final int STATE_IDLE = 0;
    public static final int STATE_SETTLING = 2;

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    private DrawerListener listener;
    private Drawable shadow;
    private int lockMode;
    /** The state asked for last; offset follows it, 0 closed to 1 open. */
    private boolean open;
    private float offset;
    private ValueAnimator animator;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    public void setDrawerShadow(int resId, int gravity) {
        shadow = getContext().getDrawable(resId);
        invalidate();
    }

    /** Locking closed closes the drawer; the lock stops only the user, not openDrawer. */
    public void setDrawerLockMode(int lockMode) {
        this.lockMode = lockMode;
        if (lockMode == LOCK_MODE_LOCKED_CLOSED) {
            View drawer = drawer();
            if (drawer != null) {
                slide(drawer, false, false);
            }
        }
    }

    public boolean isDrawerOpen(int gravity) {
        return open && findDrawer(gravity) != null;
    }

    public void openDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + gravity);
        }
        slide(drawer, true, isLaidOut());
    }

    public void closeDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + gravity);
        }
        slide(drawer, false, isLaidOut());
    }

    private int side(int gravity) {
        return gravity == LayoutParams.UNSPECIFIED_GRAVITY ? 0
                : Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    /** The first child placed at the left or right edge. */
    private View drawer() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childSide = side(((LayoutParams) child.getLayoutParams()).gravity);
            if (childSide == Gravity.LEFT || childSide == Gravity.RIGHT) {
                return child;
            }
        }
        return null;
    }

    private View findDrawer(int gravity) {
        View drawer = drawer();
        return drawer != null && side(((LayoutParams) drawer.getLayoutParams()).gravity) == side(gravity) ? drawer : null;
    }

    private void slide(final View drawer, final boolean toOpen, boolean animate) {
        if (animator != null) {
            animator.cancel();
        }
        boolean changed = open != toOpen;
        open = toOpen;
        if (!animate) {
            setOffset(drawer, toOpen ? 1f : 0f);
            if (changed) {
                settled(drawer);
            }
            return;
        }
        if (listener != null) {
            listener.onDrawerStateChanged(STATE_SETTLING);
        }
        animator = ValueAnimator.ofFloat(offset, toOpen ? 1f : 0f);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset(drawer, (Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    animator = null;
                    settled(drawer);
                }
            }
        });
        animator.start();
    }

    private void settled(View drawer) {
        if (listener != null) {
            listener.onDrawerStateChanged(STATE_IDLE);
            if (open) {
                listener.onDrawerOpened(drawer);
            } else {
                listener.onDrawerClosed(drawer);
            }
        }
    }

    private void setOffset(View drawer, float offset) {
        this.offset = offset;
        place(drawer);
        invalidate();
        if (listener != null) {
            listener.onDrawerSlide(drawer, offset);
        }
    }

    /** Moves the drawer out of sight by the part of its width that is closed. */
    private void place(View drawer) {
        int sign = side(((LayoutParams) drawer.getLayoutParams()).gravity) == Gravity.LEFT ? -1 : 1;
        drawer.setTranslationX(sign * drawer.getWidth() * (1f - offset));
        drawer.setVisibility(offset > 0f ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View drawer = drawer();
        if (drawer != null) {
            place(drawer);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (offset > 0f && child == getChildAt(0)) {
            canvas.drawColor(Math.round(0x99 * offset) << 24);
        } else if (offset > 0f && shadow != null && child == drawer()) {
            int left = Math.round(child.getLeft() + child.getTranslationX());
            int right = Math.round(child.getRight() + child.getTranslationX());
            if (side(((LayoutParams) child.getLayoutParams()).gravity) == Gravity.LEFT) {
                shadow.setBounds(right, child.getTop(), right + shadow.getIntrinsicWidth(), child.getBottom());
            } else {
                shadow.setBounds(left - shadow.getIntrinsicWidth(), child.getTop(), left, child.getBottom());
            }
            shadow.setAlpha(Math.round(255 * offset));
            shadow.draw(canvas);
        }
        return result;
    }

    private boolean onContent(MotionEvent ev) {
        View drawer = drawer();
        return drawer != null && (ev.getX() < drawer.getLeft() + drawer.getTranslationX()
                || ev.getX() >= drawer.getRight() + drawer.getTranslationX());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return open && onContent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!open) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && lockMode == LOCK_MODE_UNLOCKED && onContent(ev)) {
            slide(drawer(), false, true);
        }
        return true;
    }
}
