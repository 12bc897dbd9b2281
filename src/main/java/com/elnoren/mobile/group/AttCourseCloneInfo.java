/*
 * Parcelable wrapper around one course id string, moved between components through CREATOR.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A course clone carried by an attachment (type 40).
 */
public class AttCourseCloneInfo implements Parcelable {
    private String courseId;

    public AttCourseCloneInfo() {
    }

    /**
     * Rebuilds the id from the single string that writeToParcel wrote. A null id comes back as
     * null.
     */
    protected AttCourseCloneInfo(Parcel in) {
        courseId = in.readString();
    }

    public String getCourseId() {
        return courseId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(courseId);
    }

    /**
     * Android looks up this field by its exact name when it unparcels the class.
     */
    public static final Creator<AttCourseCloneInfo> CREATOR = new Creator<AttCourseCloneInfo>() {
        @Override
        public AttCourseCloneInfo createFromParcel(Parcel in) {
            return new AttCourseCloneInfo(in);
        }

        @Override
        public AttCourseCloneInfo[] newArray(int size) {
            return new AttCourseCloneInfo[size];
        }
    };
}
