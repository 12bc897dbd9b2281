package com.elnoren.mobile.group;

import android.content.Context;

import com.elnoren.mobile.chat.widget.LiveAttachmentCard;
import com.elnoren.mobile.chat.widget.MapLocationAttachmentCard;

/**
 * Makes the card for an attachment: the live card for live and course cards (types 15 and 30),
 * the map card for locations (33), and the plain card (picture, title, label) for the rest.
 */
public class AttachmentViewFactory {

    public static ViewAttachment create(Context context, Attachment attachment, boolean showTip) {
        ViewAttachment view;
        int type = attachment.getAttachmentType();
        if ((type == Attachment.TYPE_CHAT_COURSE || type == Attachment.TYPE_MISSION)
                && attachment.getAtt_chat_course() != null) {
            view = new LiveAttachmentCard(context);
        } else if (type == Attachment.TYPE_MAP_LOCATION) {
            view = new MapLocationAttachmentCard(context);
        } else {
            view = new DefaultAttachmentCard(context);
        }
        view.bindAttachment(attachment, showTip);
        return view;
    }
}
