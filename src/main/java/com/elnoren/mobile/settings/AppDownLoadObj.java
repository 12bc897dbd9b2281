/*
 * A Parcelable with no fields. writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so the two stay in step and CREATOR rebuilds an empty object. Any field that is added
 * must be written and read in the same order in both.
 */
package com.elnoren.mobile.settings;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app download carried by an attachment (type 24).
 */
public class AppDownLoadObj implements Parcelable {
    public AppDownLoadObj() {
    }

    protected AppDownLoadObj(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<AppDownLoadObj> CREATOR = new Creator<AppDownLoadObj>() {
        @Override
        public AppDownLoadObj createFromParcel(Parcel in) {
            return new AppDownLoadObj(in);
        }

        @Override
        public AppDownLoadObj[] newArray(int size) {
            return new AppDownLoadObj[size];
        }
    };
}
