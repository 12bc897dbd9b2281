/*
 * A horizontal row built in code, with a label, the last message stretched across the middle, and
 * an unread badge at the end. setConversation refreshes the message and the badge. The constructor
 * calls it with null, so a new view shows no message and no badge.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.chat.ConversationInfo;

/**
 * A list header that opens a chat: its label, and the conversation's last message and unread count.
 */
public class ChatEntryView extends LinearLayout {
    public interface OnEntryClickListener {
        void onEntryClick();
    }

    private final TextView label;
    private final TextView message;
    private final TextView unread;

    public ChatEntryView(Context context) {
        super(context);
        // 12 dp in pixels, truncated.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        label = new TextView(context);
        message = new TextView(context);
        message.setPadding(padding, 0, padding, 0);
        unread = new TextView(context);
        addView(label);
        // Width 0 with weight 1 gives the message all the width that the label and badge leave.
        addView(message, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(unread);
        setConversation(null);
    }

    public void setTvLabel(String text) {
        label.setText(text);
    }

    public void setConversation(ConversationInfo conversation) {
        int count = conversation == null ? 0 : conversation.getUnreadCount();
        message.setText(conversation == null ? "" : conversation.getLastMessage());
        // Counts above 99 show as 99+, so 150 becomes 99+; a count of zero or less hides the
        // badge.
        unread.setText(count > 99 ? "99+" : String.valueOf(count));
        unread.setVisibility(count > 0 ? VISIBLE : GONE);
    }

    /**
     * This wraps the entry listener in a View.OnClickListener, so a tap anywhere on the row
     * triggers it.
     */
    public void setOnClickListener(final OnEntryClickListener listener) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEntryClick();
            }
        });
    }
}
