/*
 * Parcelable holder of a person's uid and name. The Parcel constructor and writeToParcel must keep
 * the same field order, uid then name, or the two strings swap when read back.
 */
package com.elnoren.mobile.group.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A person card carried by an attachment (type 20).
 */
public class UserForwordInfo implements Parcelable {
    private String uid;
    private String name;

    /**
     * Leaves both fields null; nothing here sets them, so the getters then return null.
     */
    public UserForwordInfo() {
    }

    protected UserForwordInfo(Parcel in) {
        uid = in.readString();
        name = in.readString();
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(name);
    }

    public static final Creator<UserForwordInfo> CREATOR = new Creator<UserForwordInfo>() {
        @Override
        public UserForwordInfo createFromParcel(Parcel in) {
            return new UserForwordInfo(in);
        }

        @Override
        public UserForwordInfo[] newArray(int size) {
            return new UserForwordInfo[size];
        }
    };
}
