/*
 * Holds one text run and passes it between components as a Parcelable, writing and reading its
 * single string.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A run of text in a note body (see ContentItems).
 */
public class NoteText implements Parcelable {
    private String text;

    public NoteText(String text) {
        // A null argument is stored as the empty string, which is how getText keeps its non-null
        // promise for objects built here.
        this.text = text == null ? "" : text;
    }

    protected NoteText(Parcel in) {
        text = in.readString();
    }

    /**
     * Never null.
     */
    public String getText() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
    }

    public static final Creator<NoteText> CREATOR = new Creator<NoteText>() {
        @Override
        public NoteText createFromParcel(Parcel in) {
            return new NoteText(in);
        }

        @Override
        public NoteText[] newArray(int size) {
            return new NoteText[size];
        }
    };
}
