/*
 * Feeds a ListView with a conversation's messages in three row kinds, chosen per message: a tip if
 * it has one, else an attachment if it has one, else plain text. Tip rows are a TextView with link
 * movement so spans in the tip text can be clicked; attachment rows are a FrameLayout refilled
 * with a fresh view from AttachmentViewFactory on every bind; text rows show the sender name and
 * the text. setMessages swaps the list and refreshes the view.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ChatMessage;
import com.elnoren.mobile.group.AttachmentViewFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines of a conversation: tips in the middle (their links work), texts with the sender's
 * name, attachments as their cards.
 */
public class ChatMessageAdapter extends BaseAdapter {
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_TIP = 1;
    private static final int TYPE_ATTACHMENT = 2;

    private final Context context;
    /**
     * Replaced by reference in setMessages, not copied, so the adapter reads the caller's list.
     */
    private List<ChatMessage> messages = new ArrayList<>();

    public ChatMessageAdapter(Context context) {
        this.context = context;
    }

    public void setMessages(List<ChatMessage> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public ChatMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of TYPE_ constants, because ListView recycles convertViews only
        // within one type and each type value, 0 to 2, must stay below this count.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        ChatMessage message = getItem(position);
        // A tip takes precedence over an attachment, so a message with both is shown as a tip.
        return message.getTip() != null ? TYPE_TIP : message.getAttachment() != null ? TYPE_ATTACHMENT : TYPE_TEXT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage message = getItem(position);
        int type = getItemViewType(position);
        if (type == TYPE_TIP) {
            if (convertView == null) {
                // Link movement is set once when the row is inflated; recycled tip rows keep it.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_tip, parent, false);
                ((TextView) convertView).setMovementMethod(LinkMovementMethod.getInstance());
            }
            ((TextView) convertView).setText(message.getTip().getShowMsg(context, false));
        } else if (type == TYPE_ATTACHMENT) {
            FrameLayout frame = convertView == null ? new FrameLayout(context) : (FrameLayout) convertView;
            // A recycled frame still holds the previous attachment view, so it is emptied before
            // the new one is added.
            frame.removeAllViews();
            frame.addView(AttachmentViewFactory.create(context, message.getAttachment(), true));
            convertView = frame;
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_text, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.tvName)).setText(message.getFromName());
            ((TextView) convertView.findViewById(R.id.tvContent)).setText(message.getText());
        }
        return convertView;
    }
}
