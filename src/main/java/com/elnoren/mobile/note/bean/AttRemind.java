/*
 * Packs a reminder reference into a Parcel: the remind id, its creation time and an optional
 * RemindBean. writeToParcel and the Parcel constructor must keep the same order, two longs and
 * then the parcelable. If the order differs, the values are read into the wrong fields.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.reminder.bean.RemindBean;

/**
 * A reminder carried by an attachment (type 27); remindBean is the reminder still to create (remindId 0).
 */
public class AttRemind implements Parcelable {
    private long remindId;
    private long creatTime;
    private RemindBean remindBean;

    public AttRemind() {
    }

    protected AttRemind(Parcel in) {
        remindId = in.readLong();
        creatTime = in.readLong();
        // The RemindBean class loader is passed so the Parcel can rebuild an object of that class.
        remindBean = in.readParcelable(RemindBean.class.getClassLoader());
    }

    public long getRemindId() {
        return remindId;
    }

    public void setRemindId(long remindId) {
        this.remindId = remindId;
    }

    public long getCreatTime() {
        return creatTime;
    }

    public RemindBean getRemindBean() {
        return remindBean;
    }

    public void setRemindBean(RemindBean remindBean) {
        this.remindBean = remindBean;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(remindId);
        dest.writeLong(creatTime);
        dest.writeParcelable(remindBean, flags);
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
