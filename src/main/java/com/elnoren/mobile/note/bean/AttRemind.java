package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A reminder carried by an attachment (type 27).
 */
public class AttRemind implements Parcelable {
    private String remindId;
    private long creatTime;

    public AttRemind() {
    }

    protected AttRemind(Parcel in) {
        remindId = in.readString();
        creatTime = in.readLong();
    }

    public String getRemindId() {
        return remindId;
    }

    public long getCreatTime() {
        return creatTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(remindId);
        dest.writeLong(creatTime);
    }

    public static final Creator<AttRemind> CREATOR = new Creator<AttRemind>() {
        @Override
        public AttRemind createFromParcel(Parcel in) {
            return new AttRemind(in);
        }

        @Override
        public AttRemind[] newArray(int size) {
            return new AttRemind[size];
        }
    };
}
