/*
 * Carries the current user's sex as a mutable int and can be sent through an Android Parcel.
 * writeToParcel writes that single int, and the protected Parcel constructor reads it back in the
 * same order. Android uses CREATOR to rebuild single instances and arrays from a parcel.
 */
package com.elnoren.mobile.contacts.event;

import android.os.Parcel;
import android.os.Parcelable;

public class CurrentUserEvent implements Parcelable {
    private int sex;

    public CurrentUserEvent(int sex) {
        this.sex = sex;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.sex);
    }

    protected CurrentUserEvent(Parcel in) {
        // This must read exactly what writeToParcel wrote, in the same order: one int.
        this.sex = in.readInt();
    }

    public static final Creator<CurrentUserEvent> CREATOR = new Creator<CurrentUserEvent>() {
        @Override
        public CurrentUserEvent createFromParcel(Parcel source) {
            return new CurrentUserEvent(source);
        }

        @Override
        public CurrentUserEvent[] newArray(int size) {
            return new CurrentUserEvent[size];
        }
    };
}
