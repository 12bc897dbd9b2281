/*
 * A centred text row that moves between idle, loading and no-more states. triggerLoadMore is the
 * only way into loading and calls the listener once; the owner must then call finishLoading after
 * a page arrives, or showNoMoreData after the last one, otherwise further triggers are ignored.
 */
package com.fanzhou.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A list footer that asks for the next page: idle (0), loading (1) or no more data (2).
 */
public class LoadMoreFooter extends TextView {
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_NO_MORE = 2;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private int status = STATUS_IDLE;
    private boolean loadEnable = true;
    private OnLoadMoreListener listener;

    public LoadMoreFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 12 dp of padding on every side, in pixels.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }

    public int getStatus() {
        return status;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    public void setLoadEnable(boolean enable) {
        loadEnable = enable;
        // A hidden footer takes no space; disabling also blocks triggerLoadMore whatever the
        // status.
        setVisibility(enable ? VISIBLE : GONE);
    }

    public void showNoMoreData() {
        status = STATUS_NO_MORE;
        setText("没有更多了");
    }

    public void finishLoading() {
        status = STATUS_IDLE;
        setText("");
    }

    /**
     * Asks for the next page only when enabled and idle: not while a page loads, nor after the
     * last one.
     */
    public void triggerLoadMore() {
        if (loadEnable && status == STATUS_IDLE && listener != null) {
            // Status changes before the listener is called, so a trigger reached again from inside
            // onLoadMore is ignored.
            status = STATUS_LOADING;
            setText("正在加载…");
            listener.onLoadMore();
        }
    }
}
