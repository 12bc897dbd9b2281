/*
 * A Parcelable for a message with no fields; its Parcel form is empty and both directions do
 * nothing.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chat message carried by an attachment (type 42).
 */
public class AttChatMessage implements Parcelable {
    public AttChatMessage() {
    }

    /**
     * Reads nothing, matching writeToParcel. Any field added later must be written and read in the
     * same order.
     */
    protected AttChatMessage(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<AttChatMessage> CREATOR = new Creator<AttChatMessage>() {
        @Override
        public AttChatMessage createFromParcel(Parcel in) {
            return new AttChatMessage(in);
        }

        @Override
        public AttChatMessage[] newArray(int size) {
            return new AttChatMessage[size];
        }
    };
}
