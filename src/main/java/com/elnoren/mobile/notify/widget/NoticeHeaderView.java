/*
 * An empty frame whose visibility switches between VISIBLE and GONE, so when hidden it collapses
 * and takes no space.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A list header that can be shown and hidden.
 */
public class NoticeHeaderView extends FrameLayout {
    public NoticeHeaderView(Context context) {
        super(context);
    }

    public void showHeader() {
        setVisibility(VISIBLE);
    }

    public void hideHeader() {
        setVisibility(GONE);
    }
}
