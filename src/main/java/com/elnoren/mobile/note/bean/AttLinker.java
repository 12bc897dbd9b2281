/*
 * Carries one url through a Parcel. writeToParcel and the Parcel constructor handle the same
 * single string, and the no-argument constructor leaves it null.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A link carried by an attachment (type 31).
 */
public class AttLinker implements Parcelable {
    private String url;

    public AttLinker() {
    }

    /**
     * Must read exactly what writeToParcel writes: one string.
     */
    protected AttLinker(Parcel in) {
        url = in.readString();
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    public static final Creator<AttLinker> CREATOR = new Creator<AttLinker>() {
        @Override
        public AttLinker createFromParcel(Parcel in) {
            return new AttLinker(in);
        }

        @Override
        public AttLinker[] newArray(int size) {
            return new AttLinker[size];
        }
    };
}
