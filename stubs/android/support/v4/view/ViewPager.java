// Stand-in for the support library's android.support.v4.view.ViewPager: shows the adapter's
// current page and hides the others; a horizontal swipe moves to the next or previous page.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {

    private PagerAdapter adapter;
    private Object[] pages = new Object[0];
    private int currentItem;
    private final int touchSlop;
    private float downX;
    private float downY;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Pages are the children the adapter's objects stand for; the first page is shown. */
    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        pages = new Object[adapter == null ? 0 : adapter.getCount()];
        for (int i = 0; i < pages.length; i++) {
            // Every page is created at once and never destroyed, unlike the library's ViewPager,
            // which keeps only pages near the current one.
            pages[i] = adapter.instantiateItem(this, i);
        }
        showPage(0);
    }

    private int pageOf(View child) {
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null && adapter.isViewFromObject(child, pages[i])) {
                return i;
            }
        }
        return -1;
    }

    private void showPage(int item) {
        currentItem = item;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int page = pageOf(child);
            if (page >= 0) {
                child.setVisibility(page == item ? VISIBLE : GONE);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(ev.getX() - downX);
            return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            // A swipe past the slop switches pages at once on lift, with no scroll animation or
            // fling, unlike the library's ViewPager.
            if (dx < -touchSlop && currentItem + 1 < pages.length) {
                showPage(currentItem + 1);
            } else if (dx > touchSlop && currentItem > 0) {
                showPage(currentItem - 1);
            }
        }
        return pages.length > 1;
    }
}
