/*
 * A read-only model of one message as the chat server returns it through ChatApi; the private
 * fields are filled from outside this class. A message carries text, an Attachment or a
 * ChatMessageTip.
 */
package com.elnoren.mobile.chat.bean;

import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.group.Attachment;

/**
 * One line of a conversation (Gson): a text, an attachment card, or a tip.
 */
public class ChatMessage {
    private String id;
    private String from;
    private String fromName;
    private String text;
    private long time;
    private ChatMessageTip tip;
    private Attachment attachment;

    public String getId() {
        return id;
    }

    public String getFrom() {
        return from;
    }

    public String getFromName() {
        return fromName;
    }

    public String getText() {
        return text;
    }

    public ChatMessageTip getTip() {
        return tip;
    }

    public Attachment getAttachment() {
        return attachment;
    }
}
