/*
 * A Parcelable group reference that carries two id and name pairs: groupId and name, which are
 * read-only, and id and groupName, which have setters. All four strings pass through the Parcel in
 * one fixed order.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group chat carried by an attachment (type 23).
 */
public class AttChatGroup implements Parcelable {
    private String groupId;
    private String name;

    public AttChatGroup() {
    }

    /**
     * The order must match writeToParcel exactly: groupId, name, id, groupName.
     */
    protected AttChatGroup(Parcel in) {
        groupId = in.readString();
        name = in.readString();
        id = in.readString();
        groupName = in.readString();
    }

    public String getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(name);
        dest.writeString(id);
        dest.writeString(groupName);
    }

    public static final Creator<AttChatGroup> CREATOR = new Creator<AttChatGroup>() {
        @Override
        public AttChatGroup createFromParcel(Parcel in) {
            return new AttChatGroup(in);
        }

        @Override
        public AttChatGroup[] newArray(int size) {
            return new AttChatGroup[size];
        }
    };
    /**
     * These are declared after CREATOR but are still ordinary instance fields, so the Parcel
     * constructor can assign them.
     */
    private String id;
    private String groupName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
