/*
 * Stacks a title, a sender line, the content and a photo column vertically; setData fills them
 * from a notice. Each call clears the photo column and adds one full-width image per URL, so
 * reusing the view for another notice leaves no old photos. NoticeBodyListener is declared here
 * for other views to report load-all and reply-order taps.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.TimeUtil;
import com.elnoren.mobile.notify.NoticeInfo;
import com.fanzhou.util.NetworkUtil;

/**
 * A notice's page head: title, sender, time, content, photos.
 */
public class NoticeBodyView extends LinearLayout {
    /** Told of the taps on a notice page's controls. */
    public interface NoticeBodyListener {
        void onLoadAll();

        void onReplyOrderChanged(int order);
    }

    private final TextView titleView, senderView, contentView;
    private final LinearLayout photosView;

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
        photosView = new LinearLayout(context);
        photosView.setOrientation(VERTICAL);
        addView(photosView);
    }

    public void setData(NoticeInfo notice) {
        titleView.setText(notice.getTitle());
        // Joins the creator's name and the insert time as TimeUtil formats it, separated by two
        // spaces.
        senderView.setText(notice.getCreaterName() + "  " + TimeUtil.formatTime(notice.getInsertTime(), getContext()));
        contentView.setText(notice.getContent());
        photosView.removeAllViews();
        // A null image list leaves the photo column empty.
        if (notice.getImgs() != null) {
            for (String url : notice.getImgs()) {
                ImageView photo = new ImageView(getContext());
                // Adjusting bounds keeps each photo's aspect ratio at full width with wrap_content
                // height.
                photo.setAdjustViewBounds(true);
                photosView.addView(photo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                NetworkUtil.loadImage(getContext(), url, photo, R.drawable.ic_resource_default);
            }
        }
    }
}
