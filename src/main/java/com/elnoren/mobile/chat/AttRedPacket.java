/*
 * A Parcelable holder for a red packet's id, which is its only state. The Parcel form is that
 * single string.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A red packet carried by an attachment (type 19).
 */
public class AttRedPacket implements Parcelable {
    private String id;

    public AttRedPacket() {
    }

    /**
     * Reads the one string that writeToParcel writes; a null id comes back as null.
     */
    protected AttRedPacket(Parcel in) {
        id = in.readString();
    }

    public String getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    public static final Creator<AttRedPacket> CREATOR = new Creator<AttRedPacket>() {
        @Override
        public AttRedPacket createFromParcel(Parcel in) {
            return new AttRedPacket(in);
        }

        @Override
        public AttRedPacket[] newArray(int size) {
            return new AttRedPacket[size];
        }
    };
}
