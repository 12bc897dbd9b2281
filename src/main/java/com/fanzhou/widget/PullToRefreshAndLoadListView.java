/*
 * A plain ListView with a pull-to-refresh switch that defaults to on.
 */
package com.fanzhou.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that can be pulled to refresh and loads more at its end.
 */
public class PullToRefreshAndLoadListView extends ListView {
    /**
     * Starts true, so pulling stays on until setPullEnabled(false).
     */
    private boolean pullEnabled = true;

    public PullToRefreshAndLoadListView(Context context) {
        super(context);
    }

    public PullToRefreshAndLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Enables or disables pulling to refresh. */
    public void setPullEnabled(boolean enabled) {
        pullEnabled = enabled;
    }
}
