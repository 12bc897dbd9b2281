/*
 * Carries a class and its course between screens both as a Parcelable and as a Serializable, with
 * identity taken from id alone.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A class of a course; carried as a Serializable extra ("clazz") and a Parcelable argument
 * ("class"). Two classes are the same class when their ids are.
 */
public class Clazz implements Parcelable, Serializable {
    public String id;
    public int isthirdaq;
    public String bbsid;
    public Course course;
    public String chatid;
    public String name;
    public int comeFrom;
    public int studentcount;
    public int state;

    public Clazz() {
    }

    /**
     * The order must match writeToParcel exactly: id, isthirdaq, bbsid, course, chatid, name,
     * comeFrom, studentcount, state; the nested course is rebuilt with Course's own class loader.
     */
    protected Clazz(Parcel in) {
        id = in.readString();
        isthirdaq = in.readInt();
        bbsid = in.readString();
        course = in.readParcelable(Course.class.getClassLoader());
        chatid = in.readString();
        name = in.readString();
        comeFrom = in.readInt();
        studentcount = in.readInt();
        state = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(isthirdaq);
        dest.writeString(bbsid);
        // The course is written through its own writeToParcel, so a change to Course's layout
        // changes this one too.
        dest.writeParcelable(course, flags);
        dest.writeString(chatid);
        dest.writeString(name);
        dest.writeInt(comeFrom);
        dest.writeInt(studentcount);
        dest.writeInt(state);
    }

    @Override
    public int describeContents() {
        return 0;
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

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // A null id makes equals false for every argument; otherwise any two objects with the same
        // id match, whatever their other fields hold.
        return o instanceof Clazz && id != null && id.equals(((Clazz) o).id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0 and equal ids give equal hashes, which keeps this consistent with
        // equals in hash sets and maps.
        return id == null ? 0 : id.hashCode();
    }
}
