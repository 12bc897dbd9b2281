/*
 * Lays out, in one row, a praise count that fills the spare width, a reply-order label and a
 * load-all label. A tap on the order label steps through the list given to setReplyOrder and
 * reports the new index; a tap on load-all is forwarded. Both taps check the optional listener for
 * null. setReplyOrder must be called before the order label is tapped, because the tap indexes
 * that list.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.notify.NoticeInfo;

import java.util.List;

/**
 * The bar between a notice and its replies: the praise count, the reply order and "load all".
 */
public class NoticeSortBarView extends LinearLayout {
    private final TextView praiseView, orderView, loadAllView;
    private NoticeBodyView.NoticeBodyListener listener;
    private List<String> orders;
    /**
     * Index into orders of the current reply order; starts at 0 and is kept across setReplyOrder
     * calls.
     */
    private int order;

    public NoticeSortBarView(Context context) {
        super(context);
        setPadding(32, 16, 32, 16);
        praiseView = new TextView(context);
        orderView = new TextView(context);
        loadAllView = new TextView(context);
        loadAllView.setText("加载全部");
        addView(praiseView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(orderView);
        addView(loadAllView);
        orderView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps to the first entry after the last: with three orders, 2 becomes (2+1)%3 =
                // 0.
                order = (order + 1) % orders.size();
                orderView.setText(orders.get(order));
                if (listener != null) {
                    listener.onReplyOrderChanged(order);
                }
            }
        });
        loadAllView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLoadAll();
                }
            }
        });
    }

    public void setData(NoticeInfo notice) {
        praiseView.setText("赞 " + notice.getPraise_count());
    }

    public void setReplyOrder(List<String> orders) {
        this.orders = orders;
        // Shows the entry at the kept index, so a new list needs at least order+1 entries.
        orderView.setText(orders.get(order));
    }

    public void setNoticeBodyListener(NoticeBodyView.NoticeBodyListener listener) {
        this.listener = listener;
    }

    public void setLoadAllVisibility(int visibility) {
        loadAllView.setVisibility(visibility);
    }

    public void setReplyOrderEnable(boolean enabled) {
        orderView.setEnabled(enabled);
    }

    public void setReplyOrderVisiable(int visibility) {
        orderView.setVisibility(visibility);
    }

    /**
     * Acts on the same praise view as setPraisePanelVisiable.
     */
    public void setmRlPraiseUserVisibility(int visibility) {
        praiseView.setVisibility(visibility);
    }

    public void setPraisePanelVisiable(int visibility) {
        praiseView.setVisibility(visibility);
    }
}
