/*
 * Carries one picture path between Android components as a Parcelable: writeToParcel writes the
 * single string and CREATOR rebuilds the object from it.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture handed on to be forwarded: its local path or address.
 */
public class ForwardPictureInfo implements Parcelable {
    private String path;

    public ForwardPictureInfo() {
    }

    /**
     * Called by CREATOR; reads back the one string that writeToParcel wrote, so a null path comes
     * back as null.
     */
    protected ForwardPictureInfo(Parcel in) {
        path = in.readString();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    /**
     * Android finds this public static field by the exact name CREATOR when unparcelling, and uses
     * newArray to build typed arrays.
     */
    public static final Creator<ForwardPictureInfo> CREATOR = new Creator<ForwardPictureInfo>() {
        @Override
        public ForwardPictureInfo createFromParcel(Parcel in) {
            return new ForwardPictureInfo(in);
        }

        @Override
        public ForwardPictureInfo[] newArray(int size) {
            return new ForwardPictureInfo[size];
        }
    };
}
