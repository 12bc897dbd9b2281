/*
 * A FrameLayout that leaves touches to its child until a move from near the left edge has gone far
 * enough right, then takes the gesture and calls the listener on release if it still qualifies. It
 * stays off until init is called. Both methods test that the press was within two touch slops of
 * the left edge, the finger is more than a third of the width to its right, and vertical drift is
 * under four slops.
 */
package com.fanzhou.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps a screen's view; a swipe from the left edge to the right is taken as "back".
 */
public class SwipeBackLayout extends FrameLayout {
    public interface OnSwipeBackListener {
        void onSwipeBack();
    }

    private OnSwipeBackListener listener;
    private boolean enabled;
    private float downX, downY;
    private final int touchSlop;

    public SwipeBackLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void init() {
        enabled = true;
    }

    public void setOnSwipeBackListener(OnSwipeBackListener listener) {
        this.listener = listener;
    }

    public View wrap(View view) {
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The press position is stored on every down event, so both tests measure from it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (enabled && ev.getActionMasked() == MotionEvent.ACTION_MOVE && downX < touchSlop * 2
                && ev.getX() - downX > getWidth() / 3f && Math.abs(ev.getY() - downY) < touchSlop * 4) {
            // On a 1080 px wide view with a slop of 16, the press must start left of x 32 and the
            // finger travel more than 360 px right, with under 64 px of vertical drift.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (enabled && ev.getActionMasked() == MotionEvent.ACTION_UP && downX < touchSlop * 2
                && ev.getX() - downX > getWidth() / 3f && Math.abs(ev.getY() - downY) < touchSlop * 4
                && listener != null) {
            listener.onSwipeBack();
            return true;
        }
        // While enabled, every touch reaching this layout is consumed, so the gesture's later
        // events keep coming here.
        return enabled || super.onTouchEvent(ev);
    }
}
