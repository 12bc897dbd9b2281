/*
 * A course name and logo that can be carried in a Parcel, read back only through the two getters.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A course carried by an attachment (type 17).
 */
public class AttCourse implements Parcelable {
    private String courseName;
    private String knowledgeLogo;

    public AttCourse() {
    }

    /**
     * Reads in the order writeToParcel writes, courseName then knowledgeLogo; changing the order
     * on one side alone swaps the two values.
     */
    protected AttCourse(Parcel in) {
        courseName = in.readString();
        knowledgeLogo = in.readString();
    }

    public String getCourseName() {
        return courseName;
    }

    public String getKnowledgeLogo() {
        return knowledgeLogo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(courseName);
        dest.writeString(knowledgeLogo);
    }

    /**
     * Android finds this field by name to rebuild an AttCourse from a Parcel.
     */
    public static final Creator<AttCourse> CREATOR = new Creator<AttCourse>() {
        @Override
        public AttCourse createFromParcel(Parcel in) {
            return new AttCourse(in);
        }

        @Override
        public AttCourse[] newArray(int size) {
            return new AttCourse[size];
        }
    };
}
