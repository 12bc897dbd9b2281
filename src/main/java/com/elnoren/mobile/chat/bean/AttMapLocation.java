/*
 * A Parcelable location card made of six strings, including the coordinates. They pass between
 * components through a Parcel in a fixed order.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A map location carried by an attachment (type 33).
 */
public class AttMapLocation implements Parcelable {
    private String id;
    private String title;
    private String address;
    private String iconUrl;
    /**
     * The coordinates are kept as text rather than numbers, so callers must parse them and deal
     * with null or malformed values themselves.
     */
    private String latitude;
    private String longitude;

    public AttMapLocation() {
    }

    /**
     * Reads in the order writeToParcel writes: id, title, address, iconUrl, latitude, longitude.
     * Every field is a string, so reordering one side silently swaps values instead of failing.
     */
    protected AttMapLocation(Parcel in) {
        id = in.readString();
        title = in.readString();
        address = in.readString();
        iconUrl = in.readString();
        latitude = in.readString();
        longitude = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(address);
        dest.writeString(iconUrl);
        dest.writeString(latitude);
        dest.writeString(longitude);
    }

    public static final Creator<AttMapLocation> CREATOR = new Creator<AttMapLocation>() {
        @Override
        public AttMapLocation createFromParcel(Parcel in) {
            return new AttMapLocation(in);
        }

        @Override
        public AttMapLocation[] newArray(int size) {
            return new AttMapLocation[size];
        }
    };
}
