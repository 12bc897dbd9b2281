/*
 * A chapter holding a name and its missions; the missions travel inside the group's Parcel as a
 * typed list.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A chapter of a course's mission list, with its missions.
 */
public class StudentMissionGroup implements Parcelable {
    private String id;
    private String name;
    /**
     * Starts as an empty list; the Parcel constructor replaces it with the list read back.
     */
    private List<StudentMission> missions = new ArrayList<>();

    public String getName() {
        return name;
    }

    public List<StudentMission> getMissions() {
        return missions;
    }

    protected StudentMissionGroup(Parcel in) {
        id = in.readString();
        name = in.readString();
        // Pairs with writeTypedList below: the count, then each mission through StudentMission's
        // own writeToParcel and CREATOR.
        missions = in.createTypedArrayList(StudentMission.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeTypedList(missions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StudentMissionGroup> CREATOR = new Creator<StudentMissionGroup>() {
        @Override
        public StudentMissionGroup createFromParcel(Parcel in) {
            return new StudentMissionGroup(in);
        }

        @Override
        public StudentMissionGroup[] newArray(int size) {
            return new StudentMissionGroup[size];
        }
    };
}
