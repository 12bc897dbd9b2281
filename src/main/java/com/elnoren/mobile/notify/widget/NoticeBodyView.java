package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.chat.util.TimeUtil;
import com.elnoren.mobile.notify.NoticeInfo;

/**
 * A notice's page head: title, sender, time, content.
 */
public class NoticeBodyView extends LinearLayout {
    /** Told of the taps on a notice page's controls. */
    public interface NoticeBodyListener {
        void onLoadAll();

        void onReplyOrderChanged(int order);
    }

    private final TextView titleView, senderView, contentView;

    public NoticeBodyView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setPadding(32, 24, 32, 24);
        titleView = new TextView(context);
        titleView.setTextSize(20);
        titleView.setTextColor(0xFF333333);
        senderView = new TextView(context);
        contentView = new TextView(context);
        contentView.setTextSize(16);
        contentView.setTextColor(0xFF333333);
        addView(titleView);
        addView(senderView);
        addView(contentView);
    }

    public void setData(NoticeInfo notice) {
        titleView.setText(notice.getTitle());
        senderView.setText(notice.getCreaterName() + "  " + TimeUtil.formatTime(notice.getInsertTime(), getContext()));
        contentView.setText(notice.getContent());
    }
}
