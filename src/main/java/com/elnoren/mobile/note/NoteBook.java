package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notebook (attachment type 10).
 */
public class NoteBook implements Parcelable {
    private String cid;
    private String name;
    private int openedState;

    public NoteBook() {
    }

    protected NoteBook(Parcel in) {
        cid = in.readString();
        name = in.readString();
        openedState = in.readInt();
    }

    public String getCid() {
        return cid;
    }

    public String getName() {
        return name;
    }

    public int getOpenedState() {
        return openedState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(name);
        dest.writeInt(openedState);
    }

    public static final Creator<NoteBook> CREATOR = new Creator<NoteBook>() {
        @Override
        public NoteBook createFromParcel(Parcel in) {
            return new NoteBook(in);
        }

        @Override
        public NoteBook[] newArray(int size) {
            return new NoteBook[size];
        }
    };
}
