// Stand-in for the BGASwipeBackLayout library (cn.bingoogolapple.swipebacklayout), which no
// registry here serves: a small working replacement with the members the app calls. It wraps the
// activity's window content in a layout that follows a drag from the left edge and finishes the
// activity when the drag passes the threshold, and finishes it with a slide on a back press.
package cn.bingoogolapple.swipebacklayout;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BGASwipeBackHelper {

    public interface Delegate {
        /** @return whether this activity may be swiped back */
        boolean isSupportSwipeBack();

        /** @param slideOffset 0 (resting) to 1 (swiped out) */
        void onSwipeBackLayoutSlide(float slideOffset);

        void onSwipeBackLayoutCancel();

        void onSwipeBackLayoutExecuted();
    }

    private final Activity activity;
    private final Delegate delegate;
    private boolean swipeBackEnable = true;
    private boolean onlyTrackingLeftEdge = true;
    private boolean needShowShadow = true;
    private boolean shadowAlphaGradient = true;
    private float threshold = 0.3f;
    /**
     * Starts at 0, so this stub draws no shadow until setShadowResId is called, whereas the
     * library falls back to its own shadow drawable.
     */
    private int shadowResId;
    private SwipeLayout layout;

    public BGASwipeBackHelper(Activity activity, Delegate delegate) {
        this.activity = activity;
        this.delegate = delegate;
        if (delegate.isSupportSwipeBack()) {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            View content = decor.getChildAt(0);
            decor.removeView(content);
            layout = new SwipeLayout(activity);
            layout.addView(content);
            decor.addView(layout, 0);
        }
    }

    public BGASwipeBackHelper setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
        return this;
    }

    public BGASwipeBackHelper setIsOnlyTrackingLeftEdge(boolean onlyTrackingLeftEdge) {
        this.onlyTrackingLeftEdge = onlyTrackingLeftEdge;
        return this;
    }

    /** The WeChat style moves the page below along; this replacement leaves it in place. */
    public BGASwipeBackHelper setIsWeChatStyle(boolean weChatStyle) {
        return this;
    }

    public BGASwipeBackHelper setShadowResId(int shadowResId) {
        this.shadowResId = shadowResId;
        return this;
    }

    public BGASwipeBackHelper setIsNeedShowShadow(boolean needShowShadow) {
        this.needShowShadow = needShowShadow;
        return this;
    }

    public BGASwipeBackHelper setIsShadowAlphaGradient(boolean shadowAlphaGradient) {
        this.shadowAlphaGradient = shadowAlphaGradient;
        return this;
    }

    public BGASwipeBackHelper setSwipeBackThreshold(float threshold) {
        this.threshold = threshold;
        return this;
    }

    /** The content here never reaches under the navigation bar. */
    public BGASwipeBackHelper setIsNavigationBarOverlap(boolean overlap) {
        return this;
    }

    public boolean isSliding() {
        return layout != null && layout.dragging;
    }

    /** Finishes the activity with a slide to the right. */
    public void backward() {
        // The library plays its own backward animation resources here; this stub uses the
        // platform's slide_in_left and slide_out_right instead.
        activity.finish();
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /** Finishes the activity after a swipe, which has already moved it out. */
    public void swipeBackward() {
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    private class SwipeLayout extends FrameLayout {
        boolean dragging;
        private float downX;

        SwipeLayout(Activity activity) {
            super(activity);
        }

        private View content() {
            return getChildAt(0);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
            }
            return startsDrag(event);
        }

        /**
         * A move of more than 8dp to the right, from the left edge when only that is tracked,
         * starts the drag; whether a child took the touch (intercept) or none did (touch event).
         */
        private boolean startsDrag(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging && swipeBackEnable
                    && (!onlyTrackingLeftEdge || downX < getWidth() / 20f + 1)
                    && event.getX() - downX > getResources().getDisplayMetrics().density * 8) {
                dragging = true;
            }
            return dragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!startsDrag(event)) {
                return event.getActionMasked() == MotionEvent.ACTION_DOWN && swipeBackEnable;
            }
            float offset = Math.max(0, event.getX() - downX);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    content().setTranslationX(offset);
                    invalidate();
                    delegate.onSwipeBackLayoutSlide(offset / getWidth());
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && offset > getWidth() * threshold) {
                        content().setTranslationX(getWidth());
                        delegate.onSwipeBackLayoutExecuted();
                    } else {
                        content().setTranslationX(0);
                        delegate.onSwipeBackLayoutCancel();
                    }
                    invalidate();
                    break;
                default:
                    break;
            }
            return true;
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            float left = content().getTranslationX();
            if (needShowShadow && shadowResId != 0 && left > 0) {
                Drawable shadow = getResources().getDrawable(shadowResId);
                int width = shadow.getIntrinsicWidth() > 0 ? shadow.getIntrinsicWidth() : 16;
                shadow.setBounds((int) left - width, 0, (int) left, getHeight());
                if (shadowAlphaGradient) {
                    shadow.setAlpha((int) (255 * (1 - left / getWidth())));
                }
                shadow.draw(canvas);
            }
        }
    }
}
