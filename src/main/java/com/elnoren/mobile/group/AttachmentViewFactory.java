package com.elnoren.mobile.group;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.widget.LiveAttachmentCard;
import com.elnoren.mobile.chat.widget.MapLocationAttachmentCard;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;

/**
 * Makes the card for an attachment: the live card for live and course cards (types 15 and 30
 * that carry a course; the live card shows nothing else), the map card for locations (33), and the
 * plain card (picture, title, label) for the rest. Cloud files, voices and videos get a
 * long-press menu that saves them into the cloud disk.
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
        if (type == Attachment.TYPE_CLOUD_FILE || type == Attachment.TYPE_VOICE || type == Attachment.TYPE_VIDEO) {
            view.setAttachmentCallback(new SaveToCloudMenu(context, attachment));
        }
        view.bindAttachment(attachment, showTip);
        return view;
    }

    static class SaveToCloudMenu implements ViewAttachment.AttachmentCallback, DialogInterface.OnClickListener {
        private final Context context;
        private final Attachment attachment;

        SaveToCloudMenu(Context context, Attachment attachment) {
            this.context = context;
            this.attachment = attachment;
        }

        @Override
        public void onAttachmentLongClick() {
            new AlertDialog.Builder(context)
                    .setItems(new String[]{context.getString(R.string.cloud_save_to)}, this)
                    .show();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            CloudFileListActivity.startForSave(context, attachment);
        }
    }
}
