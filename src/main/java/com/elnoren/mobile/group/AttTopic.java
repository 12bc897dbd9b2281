package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group topic carried by an attachment (type 1), with the group it belongs to.
 */
public class AttTopic implements Parcelable {
    private long id;
    private String title;
    private AttGroupInfo att_group;

    public AttTopic() {
    }

    protected AttTopic(Parcel in) {
        id = in.readLong();
        title = in.readString();
        att_group = in.readParcelable(AttGroupInfo.class.getClassLoader());
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public AttGroupInfo getAtt_group() {
        return att_group;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeParcelable(att_group, flags);
    }

    public static final Creator<AttTopic> CREATOR = new Creator<AttTopic>() {
        @Override
        public AttTopic createFromParcel(Parcel in) {
            return new AttTopic(in);
        }

        @Override
        public AttTopic[] newArray(int size) {
            return new AttTopic[size];
        }
    };
}
