/*
 * Parcelable reference to a topic folder, made of a uuid string and a display name, written and
 * read in a fixed order.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A topic folder carried by an attachment (type 47).
 */
public class AttTopicFolder implements Parcelable {
    /**
     * The identifier is a string, unlike AttDataFolder's long id, so a missing value reads as null
     * rather than 0.
     */
    private String folder_uuid;
    private String name;

    public AttTopicFolder() {
    }

    /**
     * Reads the uuid before the name, matching writeToParcel. Both are strings, so swapping the
     * lines would pass silently with the values exchanged.
     */
    protected AttTopicFolder(Parcel in) {
        folder_uuid = in.readString();
        name = in.readString();
    }

    public String getFolder_uuid() {
        return folder_uuid;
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
        dest.writeString(folder_uuid);
        dest.writeString(name);
    }

    public static final Creator<AttTopicFolder> CREATOR = new Creator<AttTopicFolder>() {
        @Override
        public AttTopicFolder createFromParcel(Parcel in) {
            return new AttTopicFolder(in);
        }

        @Override
        public AttTopicFolder[] newArray(int size) {
            return new AttTopicFolder[size];
        }
    };
}
