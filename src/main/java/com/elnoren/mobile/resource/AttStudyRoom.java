/*
 * Parcelable pair of identifiers, pUid and uid, for a study-room attachment, readable only through
 * getters.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A study room carried by an attachment (type 22).
 */
public class AttStudyRoom implements Parcelable {
    /**
     * There is no setter, so both fields stay null after the no-argument constructor.
     */
    private String pUid;
    private String uid;

    public AttStudyRoom() {
    }

    protected AttStudyRoom(Parcel in) {
        // Reads pUid and then uid, mirroring writeToParcel; swapping either order would bring the
        // two values back swapped.
        pUid = in.readString();
        uid = in.readString();
    }

    public String getpUid() {
        return pUid;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pUid);
        dest.writeString(uid);
    }

    public static final Creator<AttStudyRoom> CREATOR = new Creator<AttStudyRoom>() {
        @Override
        public AttStudyRoom createFromParcel(Parcel in) {
            return new AttStudyRoom(in);
        }

        @Override
        public AttStudyRoom[] newArray(int size) {
            return new AttStudyRoom[size];
        }
    };
}
