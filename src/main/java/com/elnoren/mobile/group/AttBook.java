/*
 * Parcelable holder for a book id string, so a book payload can move between Android components
 * through CREATOR.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A book carried by an attachment (type 39).
 */
public class AttBook implements Parcelable {
    private String bookSSId;

    public AttBook() {
    }

    /**
     * Reads the single string in the position where writeToParcel put it. A null id survives the
     * round trip as null.
     */
    protected AttBook(Parcel in) {
        bookSSId = in.readString();
    }

    public String getBookSSId() {
        return bookSSId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bookSSId);
    }

    public static final Creator<AttBook> CREATOR = new Creator<AttBook>() {
        @Override
        public AttBook createFromParcel(Parcel in) {
            return new AttBook(in);
        }

        @Override
        public AttBook[] newArray(int size) {
            return new AttBook[size];
        }
    };
}
