/*
 * Parcelable reference to a data folder: a numeric id plus a display name, written and read in a
 * fixed order.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group data folder carried by an attachment (type 48).
 */
public class AttDataFolder implements Parcelable {
    /**
     * This is a primitive long, so a folder with no id reads as 0, not null.
     */
    private long folderId;
    private String folderName;

    public AttDataFolder() {
    }

    /**
     * The long is read before the string because writeToParcel writes it first. Reading them in
     * another order would corrupt both values.
     */
    protected AttDataFolder(Parcel in) {
        folderId = in.readLong();
        folderName = in.readString();
    }

    public long getFolderId() {
        return folderId;
    }

    public String getFolderName() {
        return folderName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(folderId);
        dest.writeString(folderName);
    }

    public static final Creator<AttDataFolder> CREATOR = new Creator<AttDataFolder>() {
        @Override
        public AttDataFolder createFromParcel(Parcel in) {
            return new AttDataFolder(in);
        }

        @Override
        public AttDataFolder[] newArray(int size) {
            return new AttDataFolder[size];
        }
    };
}
