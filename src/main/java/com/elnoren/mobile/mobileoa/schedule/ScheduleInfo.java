/*
 * A Parcelable that holds one schedule cid. The parcel constructor reads the single string that
 * writeToParcel writes, so the two must change together.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A schedule entry carried by an attachment (type 45).
 */
public class ScheduleInfo implements Parcelable {
    private String cid;

    /**
     * Leaves cid null; the class has no setter.
     */
    public ScheduleInfo() {
    }

    protected ScheduleInfo(Parcel in) {
        cid = in.readString();
    }

    public String getCid() {
        return cid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
    }

    public static final Creator<ScheduleInfo> CREATOR = new Creator<ScheduleInfo>() {
        @Override
        public ScheduleInfo createFromParcel(Parcel in) {
            return new ScheduleInfo(in);
        }

        @Override
        public ScheduleInfo[] newArray(int size) {
            return new ScheduleInfo[size];
        }
    };
}
