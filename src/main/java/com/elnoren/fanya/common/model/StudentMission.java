/*
 * A course mission with its id, name, type code, state and address, carried between components as
 * a Parcelable.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A mission (task) of a course: its type code picks the icon, state 2 is finished.
 */
public class StudentMission implements Parcelable {
    private String id;
    private String name;
    private int type;
    private int state;
    private String url;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public String getUrl() {
        return url;
    }

    /**
     * No other constructor is declared. Reads id, name, type, state and url in the order
     * writeToParcel writes them; changing one side alone shifts every later field.
     */
    protected StudentMission(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readInt();
        state = in.readInt();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeInt(state);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * StudentMissionGroup also uses this to rebuild its typed mission list.
     */
    public static final Creator<StudentMission> CREATOR = new Creator<StudentMission>() {
        @Override
        public StudentMission createFromParcel(Parcel in) {
            return new StudentMission(in);
        }

        @Override
        public StudentMission[] newArray(int size) {
            return new StudentMission[size];
        }
    };
}
