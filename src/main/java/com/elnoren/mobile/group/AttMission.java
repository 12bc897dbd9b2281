/*
 * Parcelable holder for a mission's share URL, the only data this payload carries between
 * components.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A course mission carried by an attachment (type 30).
 */
public class AttMission implements Parcelable {
    /**
     * Kept as a plain string; nothing here checks its format.
     */
    private String shareUrl;

    public AttMission() {
    }

    /**
     * Reads back the one string that writeToParcel wrote; null stays null.
     */
    protected AttMission(Parcel in) {
        shareUrl = in.readString();
    }

    public String getShareUrl() {
        return shareUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shareUrl);
    }

    public static final Creator<AttMission> CREATOR = new Creator<AttMission>() {
        @Override
        public AttMission createFromParcel(Parcel in) {
            return new AttMission(in);
        }

        @Override
        public AttMission[] newArray(int size) {
            return new AttMission[size];
        }
    };
}
