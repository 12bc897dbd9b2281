/*
 * Carries a live's status, review flag and review count across Parcel boundaries. The protected
 * constructor reads the three ints in the same order that writeToParcel writes them. Reordering
 * either side alone would swap the fields' values.
 */
package com.elnoren.mobile.live;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The status of a live stream: 0 not started, 1 live, 3 interrupted, 4 ended.
 */
public class LiveStatus implements Parcelable {
    private int livestatus;
    private int ifreview;
    private int reviewCount;

    public LiveStatus() {
    }

    protected LiveStatus(Parcel in) {
        livestatus = in.readInt();
        ifreview = in.readInt();
        reviewCount = in.readInt();
    }

    public int getLivestatus() {
        return livestatus;
    }

    public void setLivestatus(int livestatus) {
        this.livestatus = livestatus;
    }

    public int getIfreview() {
        return ifreview;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    @Override
    public int describeContents() {
        // 0 because only plain ints are written and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(livestatus);
        dest.writeInt(ifreview);
        dest.writeInt(reviewCount);
    }

    /**
     * CREATOR is the static field Parcelable requires. It rebuilds instances through the protected
     * Parcel constructor, and newArray gives an array of nulls of the requested size.
     */
    public static final Creator<LiveStatus> CREATOR = new Creator<LiveStatus>() {
        @Override
        public LiveStatus createFromParcel(Parcel in) {
            return new LiveStatus(in);
        }

        @Override
        public LiveStatus[] newArray(int size) {
            return new LiveStatus[size];
        }
    };
}
