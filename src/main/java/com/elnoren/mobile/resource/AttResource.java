/*
 * Parcelable holder of one content string for a resource-folder attachment. The class has no
 * setter, so content is filled by the Parcel constructor, which must read the same fields in the
 * same order as writeToParcel writes them.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A resource folder carried by an attachment (type 11); content is JSON.
 */
public class AttResource implements Parcelable {
    private String content;

    public AttResource() {
    }

    protected AttResource(Parcel in) {
        content = in.readString();
    }

    public String getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
    }

    /**
     * Android uses this to unparcel instances; newArray only allocates an empty typed array.
     */
    public static final Creator<AttResource> CREATOR = new Creator<AttResource>() {
        @Override
        public AttResource createFromParcel(Parcel in) {
            return new AttResource(in);
        }

        @Override
        public AttResource[] newArray(int size) {
            return new AttResource[size];
        }
    };
}
