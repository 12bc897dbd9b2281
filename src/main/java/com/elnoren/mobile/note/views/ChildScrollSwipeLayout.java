/*
 * Lets the swipe-to-refresh gesture depend on one chosen descendant view, set through
 * setScrollUpChild, instead of the default child. The gesture can start only when that view cannot
 * scroll up any further; with no view set, the default check is used.
 */
package com.elnoren.mobile.note.views;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/**
 * 当SwipeLayout里面有多个控件，默认下拉只从最顶部的child开始，如果默认的child没在顶部的话，比如viewpager
 * 无法实现向下拉出现刷新的效果，所以新建一个类，重载canChildScroolUp事件，来让子类对象的某一个view监听Swipelayout。
 */
public class ChildScrollSwipeLayout extends SwipeRefreshLayout {


    private View scrollUpChild;

    public ChildScrollSwipeLayout(Context context) {
        super(context);
    }

    public ChildScrollSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollUpChild(View scrollUpChild) {
        this.scrollUpChild = scrollUpChild;
    }

    @Override
    public boolean canChildScrollUp() {
        if (scrollUpChild != null) {
            if (Build.VERSION.SDK_INT < 14) {
                if (scrollUpChild instanceof AbsListView) {
                    final AbsListView scrollChild = (AbsListView) scrollUpChild;
                    // A list with no children counts as being at the top. Otherwise it can still
                    // scroll up when the first visible row is past position 0, or when row 0 sits
                    // above the top padding.
                    return scrollChild.getChildCount() > 0 && (scrollChild.getFirstVisiblePosition() > 0 ||
                            scrollChild.getChildAt(0).getTop() < scrollChild.getPaddingTop());
                } else {
                    return ViewCompat.canScrollVertically(scrollUpChild, -1) || scrollUpChild.getScrollY() > 0;
                }
            } else {
                return ViewCompat.canScrollVertically(scrollUpChild, -1);
            }
        }
        return super.canChildScrollUp();
    }
}
