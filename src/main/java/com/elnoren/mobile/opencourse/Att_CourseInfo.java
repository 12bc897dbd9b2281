/*
 * Carries a single id string through a Parcel; the parcel constructor reads exactly what
 * writeToParcel writes, so a new field must be written and read in the same order in both. CREATOR
 * is what Android uses to rebuild instances. The no-argument constructor leaves id null.
 */
package com.elnoren.mobile.opencourse;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An open-course lesson carried by an attachment (type 21).
 */
public class Att_CourseInfo implements Parcelable {
    private String id;

    public Att_CourseInfo() {
    }

    protected Att_CourseInfo(Parcel in) {
        id = in.readString();
    }

    public String getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    public static final Creator<Att_CourseInfo> CREATOR = new Creator<Att_CourseInfo>() {
        @Override
        public Att_CourseInfo createFromParcel(Parcel in) {
            return new Att_CourseInfo(in);
        }

        @Override
        public Att_CourseInfo[] newArray(int size) {
            return new Att_CourseInfo[size];
        }
    };
}
