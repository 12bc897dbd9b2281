/*
 * Holds the workid of a course quiz and carries it between components as a Parcelable. The Parcel
 * constructor and writeToParcel read and write that one string, and Android uses CREATOR to
 * rebuild the object.
 */
package com.elnoren.mobile.chat.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A course quiz carried by an attachment (type 34).
 */
public class AttCourseCeyan implements Parcelable {
    private String workid;

    public AttCourseCeyan() {
    }

    protected AttCourseCeyan(Parcel in) {
        workid = in.readString();
    }

    public String getWorkid() {
        return workid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(workid);
    }

    public static final Creator<AttCourseCeyan> CREATOR = new Creator<AttCourseCeyan>() {
        @Override
        public AttCourseCeyan createFromParcel(Parcel in) {
            return new AttCourseCeyan(in);
        }

        @Override
        public AttCourseCeyan[] newArray(int size) {
            return new AttCourseCeyan[size];
        }
    };
}
