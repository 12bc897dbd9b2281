/*
 * Parcelable marker for a region attachment with no fields: writeToParcel writes nothing and the
 * Parcel constructor reads nothing, so any field added must be written and read in both, in the
 * same order.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A region carried by an attachment (type 16).
 */
public class Region implements Parcelable {
    public Region() {
    }

    protected Region(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<Region> CREATOR = new Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel in) {
            return new Region(in);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };
}
