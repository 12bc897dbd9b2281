/*
 * Shows a shared map location as a card with a round icon loaded from the network, a title and an
 * address, and opens ShowLocationMapActivity with that location when tapped.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elnoren.core.util.ViewUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.AttMapLocation;
import com.elnoren.mobile.chat.ui.ShowLocationMapActivity;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.ViewAttachment;
import com.fanzhou.util.NetworkUtil;
import com.fanzhou.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * The layout is inflated directly into this view, so the card itself serves as rootView and as the
 * container that getRlcontainer returns.
 */
public class MapLocationAttachmentCard extends ViewAttachment {

    private CircleImageView iconView;
    private TextView titleView;
    private TextView addressView;

    public MapLocationAttachmentCard(Context context) {
        super(context);
        initViews();
    }

    public MapLocationAttachmentCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_attachment_map_location, this);
        rootView = this;
        iconView = (CircleImageView) ViewUtil.findView(this, R.id.ivImage);
        titleView = (TextView) ViewUtil.findView(this, R.id.tvTitle);
        addressView = (TextView) ViewUtil.findView(this, R.id.tvContent);
    }

    /**
     * A missing location returns at once and leaves the views and listeners as they were. The icon
     * is loaded with ic_resource_default passed as its default image.
     */
    @Override
    public void bindAttachment(Attachment attachment, boolean showTip) {
        final AttMapLocation location = attachment.getAtt_map_location();
        if (location == null) {
            return;
        }
        NetworkUtil.loadImage(getContext(), location.getIconUrl(), iconView, R.drawable.ic_resource_default);
        titleView.setText(location.getTitle());
        addressView.setText(location.getAddress());
        // Listeners are added only when showTip is true; a tap passes the location object as the
        // mapLocation extra, and a long press goes to attachmentCallback and is consumed.
        if (showTip) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Intent intent = new Intent(getContext(), ShowLocationMapActivity.class);
                    intent.putExtra("mapLocation", location);
                    getContext().startActivity(intent);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (attachmentCallback != null) {
                        attachmentCallback.onAttachmentLongClick();
                    }
                    return true;
                }
            });
        }
    }

    public View getRlcontainer() {
        return this;
    }
}
