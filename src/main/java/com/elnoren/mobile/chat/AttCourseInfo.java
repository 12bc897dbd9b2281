/*
 * A course reference with no fields, so its Parcel form is empty and a round trip restores only an
 * empty instance.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The course a live or course card belongs to.
 */
public class AttCourseInfo implements Parcelable {
    public AttCourseInfo() {
    }

    /**
     * Reads nothing, which matches writeToParcel writing nothing; any field added later must be
     * written and read in the same order.
     */
    protected AttCourseInfo(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<AttCourseInfo> CREATOR = new Creator<AttCourseInfo>() {
        @Override
        public AttCourseInfo createFromParcel(Parcel in) {
            return new AttCourseInfo(in);
        }

        @Override
        public AttCourseInfo[] newArray(int size) {
            return new AttCourseInfo[size];
        }
    };
}
