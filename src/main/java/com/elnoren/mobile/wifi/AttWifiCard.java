/*
 * Carries a single md5key string across Parcels. The Parcel constructor and writeToParcel must
 * read and write the fields in the same order.
 */
package com.elnoren.mobile.wifi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Wi-Fi clock-in card carried by an attachment (type 43).
 */
public class AttWifiCard implements Parcelable {
    private String md5key;

    /**
     * Leaves md5key null. There is no setter, so only reading from a Parcel fills it.
     */
    public AttWifiCard() {
    }

    /**
     * A null written by writeString is read back as null.
     */
    protected AttWifiCard(Parcel in) {
        md5key = in.readString();
    }

    public String getMd5key() {
        return md5key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(md5key);
    }

    public static final Creator<AttWifiCard> CREATOR = new Creator<AttWifiCard>() {
        @Override
        public AttWifiCard createFromParcel(Parcel in) {
            return new AttWifiCard(in);
        }

        @Override
        public AttWifiCard[] newArray(int size) {
            return new AttWifiCard[size];
        }
    };
}
