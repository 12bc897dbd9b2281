package com.elnoren.mobile.notify;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notice (attachment type 8).
 */
public class NoticeInfo implements Parcelable {
    private int id;
    private String tag;
    private int sourceType;
    private String title;
    private String logo;

    public NoticeInfo() {
    }

    protected NoticeInfo(Parcel in) {
        id = in.readInt();
        tag = in.readString();
        sourceType = in.readInt();
        title = in.readString();
        logo = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getTag() {
        return tag;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getTitle() {
        return title;
    }

    public String getLogo() {
        return logo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(tag);
        dest.writeInt(sourceType);
        dest.writeString(title);
        dest.writeString(logo);
    }

    public static final Creator<NoticeInfo> CREATOR = new Creator<NoticeInfo>() {
        @Override
        public NoticeInfo createFromParcel(Parcel in) {
            return new NoticeInfo(in);
        }

        @Override
        public NoticeInfo[] newArray(int size) {
            return new NoticeInfo[size];
        }
    };
}
