/*
 * Parcelable holder of one content string for a subject-folder attachment. The Parcel constructor
 * reads exactly the single string that writeToParcel writes, so any new field must be written and
 * read in the same order in both places.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A special-subject folder carried by an attachment (type 37); content is JSON.
 */
public class AttBuildSubjectFolder implements Parcelable {
    private String content;

    public AttBuildSubjectFolder() {
    }

    protected AttBuildSubjectFolder(Parcel in) {
        content = in.readString();
    }

    public String getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
    }

    /**
     * Android uses this to rebuild instances when it unparcels them, and the field must stay
     * public, static and named CREATOR for the framework to find it.
     */
    public static final Creator<AttBuildSubjectFolder> CREATOR = new Creator<AttBuildSubjectFolder>() {
        @Override
        public AttBuildSubjectFolder createFromParcel(Parcel in) {
            return new AttBuildSubjectFolder(in);
        }

        @Override
        public AttBuildSubjectFolder[] newArray(int size) {
            return new AttBuildSubjectFolder[size];
        }
    };
}
