/*
 * A FrameLayout that reports a swipe back when a press starts within 24 dp of its left edge and
 * the finger is lifted far enough to the right. onInterceptTouchEvent takes the gesture from the
 * child at the press itself, then onTouchEvent notes where it began and checks the distance on
 * release. init must run first, since edge and minDistance stay 0 until then.
 */
package com.fanzhou.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Wraps a page so that a swipe to the right from its left edge closes it.
 */
public class SwipeBackContainer extends FrameLayout {
    private boolean enableGesture = true;
    private OnSwipeBackListener onSwipeBackListener;
    private float downX;
    private int edge;
    private int minDistance;

    public interface OnSwipeBackListener {
        void onSwipeBack();
    }

    public SwipeBackContainer(Context context) {
        super(context);
    }

    public void init() {
        edge = (int) (24 * getResources().getDisplayMetrics().density);
        // Eight times the touch slop; with a slop of 8 px the finger must end more than 64 px
        // right of the press.
        minDistance = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 8;
    }

    public void setEnableGesture(boolean enableGesture) {
        this.enableGesture = enableGesture;
    }

    public void setOnSwipeBackListener(OnSwipeBackListener onSwipeBackListener) {
        this.onSwipeBackListener = onSwipeBackListener;
    }

    public View wrap(View content) {
        addView(content);
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return enableGesture && ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getX() <= edge
                || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            // Returning false for a press outside the edge hands the gesture back, so none of its
            // later events arrive here.
            return enableGesture && downX <= edge;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getX() - downX > minDistance
                && onSwipeBackListener != null) {
            onSwipeBackListener.onSwipeBack();
        }
        return true;
    }
}
