/*
 * Inflates a fixed layout into itself and keeps its three child views. On bind it fills the title
 * and label text and chooses either a network image or a local one. A long press is wired only
 * when showTip is true, and it forwards to the callback the factory set.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.fanzhou.util.NetworkUtil;

/**
 * The card of an attachment type with no card of its own: its picture, title and type label.
 */
public class DefaultAttachmentCard extends ViewAttachment {
    private final ImageView imageView;
    private final TextView titleView;
    private final TextView labelView;

    public DefaultAttachmentCard(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_attachment_default, this);
        // The layout is inflated into this view, so the card itself serves as the root view that
        // the base class exposes.
        rootView = this;
        imageView = (ImageView) findViewById(R.id.ivImage);
        titleView = (TextView) findViewById(R.id.tvTitle);
        labelView = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void bindAttachment(Attachment attachment, boolean showTip) {
        titleView.setText(attachment.getTitle());
        labelView.setText(attachment.getTypeLabel());
        ImageSrc src = attachment.getImageSrc(getContext());
        // A non-empty URL wins. When the URL is null or of length zero, the local resource id from
        // the same ImageSrc is used instead.
        if (src.getUrl() != null && src.getUrl().length() > 0) {
            NetworkUtil.loadImage(getContext(), src.getUrl(), imageView, R.drawable.ic_resource_default);
        } else {
            imageView.setImageResource(src.getResouceId());
        }
        // When showTip is false, passing null removes any long-press listener left over from an
        // earlier bind, so a reused card does not keep an old handler.
        setOnLongClickListener(showTip ? new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The callback is read at press time, not at bind time, so attachments without a
                // save menu do nothing. Returning true marks the long press as handled in either
                // case.
                if (attachmentCallback != null) {
                    attachmentCallback.onAttachmentLongClick();
                }
                return true;
            }
        } : null);
    }
}
