/*
 * Holds the identifiers, name and icon of a cloud-disk file and passes them through a Parcel. The
 * Parcel constructor must read the five strings in exactly the order writeToParcel writes them
 * (resid, fileId, puid, name, icon). A new field has to be added at the same place in both.
 */
package com.elnoren.mobile.clouddisk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A cloud-disk file carried by an attachment (type 18).
 */
public class AttCloudDiskFile implements Parcelable {
    private String resid;
    private String fileId;
    private String puid;
    private String name;
    private String icon;

    public AttCloudDiskFile() {
    }

    protected AttCloudDiskFile(Parcel in) {
        resid = in.readString();
        fileId = in.readString();
        puid = in.readString();
        name = in.readString();
        icon = in.readString();
    }

    public String getResid() {
        return resid;
    }

    public String getFileId() {
        return fileId;
    }

    public String getPuid() {
        return puid;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resid);
        dest.writeString(fileId);
        dest.writeString(puid);
        dest.writeString(name);
        dest.writeString(icon);
    }

    public static final Creator<AttCloudDiskFile> CREATOR = new Creator<AttCloudDiskFile>() {
        @Override
        public AttCloudDiskFile createFromParcel(Parcel in) {
            return new AttCloudDiskFile(in);
        }

        @Override
        public AttCloudDiskFile[] newArray(int size) {
            return new AttCloudDiskFile[size];
        }
    };
}
