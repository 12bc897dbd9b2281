package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A class of a course; state 1 means the user created it.
 */
public class Clazz implements Parcelable, Serializable {
    public String id;
    public String name;
    public int studentcount;
    public int state;

    public Clazz() {
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Clazz && id != null && id.equals(((Clazz) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(studentcount);
        dest.writeInt(state);
    }

    protected Clazz(Parcel in) {
        id = in.readString();
        name = in.readString();
        studentcount = in.readInt();
        state = in.readInt();
    }

    public static final Creator<Clazz> CREATOR = new Creator<Clazz>() {
        @Override
        public Clazz createFromParcel(Parcel in) {
            return new Clazz(in);
        }

        @Override
        public Clazz[] newArray(int size) {
            return new Clazz[size];
        }
    };
}
