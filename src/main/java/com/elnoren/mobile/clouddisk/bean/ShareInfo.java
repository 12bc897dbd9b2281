/*
 * Holds the id of the share that a shared folder belongs to, passed through a Parcel as one
 * string. CloudDiskFile1 nests it, and CloudFolderUtils and CloudFileListActivity treat its
 * presence as the mark of a shared folder.
 */
package com.elnoren.mobile.clouddisk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The share a shared cloud-disk folder belongs to.
 */
public class ShareInfo implements Parcelable {
    private String shareid;

    public ShareInfo() {
    }

    protected ShareInfo(Parcel in) {
        shareid = in.readString();
    }

    public String getShareid() {
        return shareid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shareid);
    }

    public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {
        @Override
        public ShareInfo createFromParcel(Parcel in) {
            return new ShareInfo(in);
        }

        @Override
        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }
    };
}
