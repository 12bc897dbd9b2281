/*
 * A course that travels as a Parcelable or, inside a class, as a Serializable; the two forms do
 * not carry the same fields.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * A course; carried as a Parcelable extra and inside a Serializable {@link Clazz}.
 */
public class Course implements Parcelable, Serializable {
    public String id;
    public int isMirror;
    public String name;
    public String imageurl;
    public String teacherfactor;

    public Course() {
    }

    /**
     * Reads id, isMirror, name, imageurl and teacherfactor in the order writeToParcel writes them.
     */
    protected Course(Parcel in) {
        id = in.readString();
        isMirror = in.readInt();
        name = in.readString();
        imageurl = in.readString();
        teacherfactor = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(isMirror);
        dest.writeString(name);
        dest.writeString(imageurl);
        dest.writeString(teacherfactor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Course> CREATOR = new Creator<Course>() {
        @Override
        public Course createFromParcel(Parcel in) {
            return new Course(in);
        }

        @Override
        public Course[] newArray(int size) {
            return new Course[size];
        }
    };
    /**
     * Not part of the Parcel form, so a Course rebuilt from a Parcel has this null; the
     * Serializable form keeps it.
     */
    public List<Clazz> clazzList;
}
