/*
 * Parcelable card data for a class QR code: a class id plus the course name and logo shown on the
 * card. There are no setters, so within this class only the parcel constructor assigns the fields.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A class QR-code card carried by an attachment (type 44).
 */
public class AttClassQRCodeInfo implements Parcelable {
    private String clazzId;
    private String courseName;
    private String courseLogo;

    public AttClassQRCodeInfo() {
    }

    /**
     * The read order clazzId, courseName, courseLogo must match writeToParcel. All three are
     * strings, so swapping two lines would not fail; it would silently swap the values.
     */
    protected AttClassQRCodeInfo(Parcel in) {
        clazzId = in.readString();
        courseName = in.readString();
        courseLogo = in.readString();
    }

    public String getClazzId() {
        return clazzId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCourseLogo() {
        return courseLogo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clazzId);
        dest.writeString(courseName);
        dest.writeString(courseLogo);
    }

    public static final Creator<AttClassQRCodeInfo> CREATOR = new Creator<AttClassQRCodeInfo>() {
        @Override
        public AttClassQRCodeInfo createFromParcel(Parcel in) {
            return new AttClassQRCodeInfo(in);
        }

        @Override
        public AttClassQRCodeInfo[] newArray(int size) {
            return new AttClassQRCodeInfo[size];
        }
    };
}
