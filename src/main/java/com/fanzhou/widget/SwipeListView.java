/*
 * A ListView whose rows scroll their content left under a horizontal drag to uncover children
 * lying past the row's right edge. track, called from both intercept and touch handling, decides
 * when a gesture becomes a swipe of the row under the press; onTouchEvent then scrolls that row
 * with the finger and on release snaps it open or shut. At most one row is open, held in
 * openedRow, and a press on another row closes it. Swiping works only in MODE_SWIPE.
 */
package com.fanzhou.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A list whose rows slide left under a swipe to show the action buttons laid out past their right
 * edge; a tap elsewhere or {@link #closeOpenedItems()} slides them back.
 */
public class SwipeListView extends ListView {
    public static final int MODE_NONE = 0;
    public static final int MODE_SWIPE = 1;
    public static final int DELETE_MODE_SLIDE = 1;

    private int mode = MODE_SWIPE;
    private int deleteMode = DELETE_MODE_SLIDE;
    private final int touchSlop;
    private float downX, downY;
    private View touchedRow;
    private View openedRow;
    private boolean swiping;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setDeleteMode(int deleteMode) {
        this.deleteMode = deleteMode;
    }

    public void closeOpenedItems() {
        if (openedRow != null) {
            // Scrolling back to 0 hides the buttons again; the reference is dropped so a later
            // press does not close it twice.
            openedRow.scrollTo(0, 0);
            openedRow = null;
        }
    }

    /** Ends a pull-to-refresh. */
    public void completeRefresh() {
    }

    /** Ends a load of more rows. */
    public void completeLoadMore(boolean hasMore, Object message) {
    }

    /** How far {@code row}'s content reaches past its right edge: the width of its buttons. */
    static int hiddenWidth(View row) {
        // The furthest right edge among visible children, less the row width: a 1080 px row whose
        // button ends at 1320 gives 240, and a row with nothing past its edge gives 0.
        int right = row.getWidth();
        if (row instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) row;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() != GONE) {
                    right = Math.max(right, child.getRight());
                }
            }
        }
        return right - row.getWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once track reports a swipe the list takes the gesture from the row, so later events come
        // to onTouchEvent.
        return track(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (track(ev)) {
            int max = hiddenWidth(touchedRow);
            float dx = downX - ev.getX();
            if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // dx is how far the finger moved left of the press, clamped to 0..max; with max
                // 240, a dx of 300 scrolls 240 and a dx of -50 scrolls 0.
                touchedRow.scrollTo((int) Math.max(0, Math.min(max, dx)), 0);
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                swiping = false;
                // The row snaps open past half the button width, so with max 240 any dx above 120
                // opens it; max > 0 keeps a row without buttons from being marked open.
                if (dx > max / 2f && max > 0) {
                    touchedRow.scrollTo(max, 0);
                    openedRow = touchedRow;
                } else {
                    touchedRow.scrollTo(0, 0);
                }
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Follows a gesture: a press notes the row under it (closing another opened row); a
     * horizontal drag past the touch slop makes it a swipe of that row.
     *
     * @return whether the gesture is a swipe
     */
    private boolean track(MotionEvent ev) {
        if (mode != MODE_SWIPE) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            int position = pointToPosition((int) downX, (int) downY);
            touchedRow = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            // A press on the open row itself leaves it open, so its buttons can be tapped.
            if (openedRow != null && openedRow != touchedRow) {
                closeOpenedItems();
            }
        } else if (!swiping && ev.getActionMasked() == MotionEvent.ACTION_MOVE && touchedRow != null
                && Math.abs(ev.getX() - downX) > touchSlop && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
            // The move must exceed the touch slop and be more horizontal than vertical; with a
            // slop of 16, 20 px across and 10 px down counts.
            swiping = true;
            // The list gets a cancel so it drops the press and scroll state it began for this
            // gesture; the copy is recycled because obtain took it from the pool.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        return swiping;
    }
}
