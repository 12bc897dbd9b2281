package com.elnoren.mobile.clouddisk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A cloud-disk folder (attachment type 38, and the target of a save or upload).
 */
public class CloudDiskFile1 implements Parcelable {
    private String resid;
    private String name;
    private ShareInfo shareInfo;
    private String objectId;

    public CloudDiskFile1() {
    }

    protected CloudDiskFile1(Parcel in) {
        resid = in.readString();
        name = in.readString();
        shareInfo = in.readParcelable(ShareInfo.class.getClassLoader());
    }

    public String getResid() {
        return resid;
    }

    public String getName() {
        return name;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public String getObjectId() {
        return objectId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resid);
        dest.writeString(name);
        dest.writeParcelable(shareInfo, flags);
    }

    public static final Creator<CloudDiskFile1> CREATOR = new Creator<CloudDiskFile1>() {
        @Override
        public CloudDiskFile1 createFromParcel(Parcel in) {
            return new CloudDiskFile1(in);
        }

        @Override
        public CloudDiskFile1[] newArray(int size) {
            return new CloudDiskFile1[size];
        }
    };
}
