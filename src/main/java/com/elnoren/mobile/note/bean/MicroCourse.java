/*
 * Holds a micro course's uuid, title and cover so they can pass through a Parcel. The class has no
 * setters, so in the shown code its fields are filled only by the Parcel constructor and stay null
 * after the no-argument one. writeToParcel writes uuid, title and cover in the order that
 * constructor reads them.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A micro course carried by an attachment (type 41).
 */
public class MicroCourse implements Parcelable {
    private String uuid;
    private String title;
    private String cover;

    public MicroCourse() {
    }

    protected MicroCourse(Parcel in) {
        uuid = in.readString();
        title = in.readString();
        cover = in.readString();
    }

    public String getUuid() {
        return uuid;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(title);
        dest.writeString(cover);
    }

    public static final Creator<MicroCourse> CREATOR = new Creator<MicroCourse>() {
        @Override
        public MicroCourse createFromParcel(Parcel in) {
            return new MicroCourse(in);
        }

        @Override
        public MicroCourse[] newArray(int size) {
            return new MicroCourse[size];
        }
    };
}
