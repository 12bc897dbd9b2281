/*
 * Wraps a QAWindow that holds the given popup view; the window is focusable and closes on outside
 * touches. show() runs initViews() once, on the first call, then sizes the window from the popup
 * view's layout params and places it by mode and offset. isShowing() and dismiss() pass straight
 * to the window.
 */
package com.elnoren.reader;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup of the reader over an anchor view. Subclasses find and bind their views in initViews(),
 * which runs when the popup is first shown, after the subclass has set its fields.
 * Mode 1 drops the popup below the anchor (by the Y offset); mode 0 centres it.
 */
public class ReaderPopupWindow {
    protected final View mAnchorView;
    protected final View mPopubView;
    protected final QAWindow mQAWindow;
    private int mode;
    private int offsetY;
    /**
     * Set after the first initViews(), so later show() calls do not bind the views again.
     */
    private boolean viewsReady;

    public ReaderPopupWindow(View anchorView, View popupView) {
        mAnchorView = anchorView;
        mPopubView = popupView;
        mQAWindow = new QAWindow(anchorView);
        mQAWindow.setContentView(popupView);
        mQAWindow.setFocusable(true);
        mQAWindow.setOutsideTouchable(true);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void initViews() {
    }

    public void show() {
        if (!viewsReady) {
            initViews();
            viewsReady = true;
        }
        ViewGroup.LayoutParams lp = mPopubView.getLayoutParams();
        // A popup view with no layout params fills the width and wraps its height. Otherwise its
        // own width and height are used, which may be MATCH_PARENT or WRAP_CONTENT.
        mQAWindow.setWidth(lp == null ? ViewGroup.LayoutParams.MATCH_PARENT : lp.width);
        mQAWindow.setHeight(lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height);
        if (mode == 1) {
            mQAWindow.showAsDropDown(mAnchorView, 0, offsetY);
        } else {
            mQAWindow.showAtLocation(mAnchorView, Gravity.CENTER, 0, 0);
        }
    }

    public boolean isShowing() {
        return mQAWindow.isShowing();
    }

    public void dismiss() {
        mQAWindow.dismiss();
    }

    /** The popup window, which knows the height of the reader's window. */
    public static class QAWindow extends PopupWindow {
        private final View anchor;

        QAWindow(View anchor) {
            super(anchor.getContext());
            this.anchor = anchor;
        }

        public int getWindowHeight() {
            int height = anchor.getRootView().getHeight();
            // The root view reports 0 before it is laid out; the display's height in pixels is
            // used then.
            return height > 0 ? height : anchor.getResources().getDisplayMetrics().heightPixels;
        }
    }
}
