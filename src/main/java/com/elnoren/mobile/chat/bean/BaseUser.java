/*
 * A Parcelable chat member with a uid and a display name; neither has a setter, so both are fixed
 * once filled.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chat member: uid and the name to show without a contact.
 */
public class BaseUser implements Parcelable {
    private String uid;
    private String name;

    public BaseUser() {
    }

    /**
     * Reads uid and then name, the order writeToParcel uses. Either may be null and stays null
     * after the round trip.
     */
    protected BaseUser(Parcel in) {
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

    public static final Creator<BaseUser> CREATOR = new Creator<BaseUser>() {
        @Override
        public BaseUser createFromParcel(Parcel in) {
            return new BaseUser(in);
        }

        @Override
        public BaseUser[] newArray(int size) {
            return new BaseUser[size];
        }
    };
}
