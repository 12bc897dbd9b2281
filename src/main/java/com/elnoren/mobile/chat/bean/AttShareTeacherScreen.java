/*
 * A Parcelable card for a shared screen that holds only a title and a logo, both strings and
 * read-only after creation.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A teacher's shared screen carried by an attachment (type 46).
 */
public class AttShareTeacherScreen implements Parcelable {
    private String title;
    private String logo;

    public AttShareTeacherScreen() {
    }

    /**
     * Mirrors writeToParcel: title first, then logo. Both are strings, so swapping the order on
     * one side would silently exchange them rather than fail.
     */
    protected AttShareTeacherScreen(Parcel in) {
        title = in.readString();
        logo = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getLogo() {
        return logo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(logo);
    }

    public static final Creator<AttShareTeacherScreen> CREATOR = new Creator<AttShareTeacherScreen>() {
        @Override
        public AttShareTeacherScreen createFromParcel(Parcel in) {
            return new AttShareTeacherScreen(in);
        }

        @Override
        public AttShareTeacherScreen[] newArray(int size) {
            return new AttShareTeacherScreen[size];
        }
    };
}
