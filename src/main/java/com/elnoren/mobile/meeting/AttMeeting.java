/*
 * A Parcelable that holds one meeting id. The parcel constructor reads the single string that
 * writeToParcel writes, so the two must change together.
 */
package com.elnoren.mobile.meeting;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video meeting carried by an attachment (type 36).
 */
public class AttMeeting implements Parcelable {
    private String meetingID;

    /**
     * Leaves meetingID null; the class has no setter.
     */
    public AttMeeting() {
    }

    protected AttMeeting(Parcel in) {
        meetingID = in.readString();
    }

    public String getMeetingID() {
        return meetingID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(meetingID);
    }

    public static final Creator<AttMeeting> CREATOR = new Creator<AttMeeting>() {
        @Override
        public AttMeeting createFromParcel(Parcel in) {
            return new AttMeeting(in);
        }

        @Override
        public AttMeeting[] newArray(int size) {
            return new AttMeeting[size];
        }
    };
}
