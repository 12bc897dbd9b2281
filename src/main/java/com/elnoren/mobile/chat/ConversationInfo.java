package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chat conversation as lists show it: its id, name, unread count and last message.
 */
public class ConversationInfo implements Parcelable {
    private String id;
    private String name;
    private int unreadCount;
    private String lastMessage;

    public ConversationInfo(String id) {
        this.id = id;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    protected ConversationInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        unreadCount = in.readInt();
        lastMessage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(unreadCount);
        dest.writeString(lastMessage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ConversationInfo> CREATOR = new Creator<ConversationInfo>() {
        @Override
        public ConversationInfo createFromParcel(Parcel in) {
            return new ConversationInfo(in);
        }

        @Override
        public ConversationInfo[] newArray(int size) {
            return new ConversationInfo[size];
        }
    };
    private String title;

    public ConversationInfo() {
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
