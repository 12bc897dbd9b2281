/*
 * Parcelable pair of an id and a name with no setters; within this class only the parcel
 * constructor assigns the fields, and CREATOR is how Android rebuilds it.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An item the user follows.
 */
public class AttactionItem implements Parcelable {
    private String id;
    private String name;

    public AttactionItem() {
    }

    /**
     * Reads id then name, matching writeToParcel. Both are strings, so swapping the order would
     * exchange them silently instead of failing.
     */
    protected AttactionItem(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    public static final Creator<AttactionItem> CREATOR = new Creator<AttactionItem>() {
        @Override
        public AttactionItem createFromParcel(Parcel in) {
            return new AttactionItem(in);
        }

        @Override
        public AttactionItem[] newArray(int size) {
            return new AttactionItem[size];
        }
    };
}
