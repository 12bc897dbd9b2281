/*
 * Holds one image of a note body as plain fields with getters and setters, carried between
 * components as a Parcelable. It is written and read in the fixed order code, localPath, imgUrl,
 * width, height, so the constructor and writeToParcel must change together. A record may have a
 * local file, an uploaded address or both.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image of a note body, kept in the note image table by its code: the local file, the
 * uploaded address and the size.
 */
public class NoteImage implements Parcelable {
    private String code;
    private String localPath;
    private String imgUrl;
    /**
     * Width and height stay 0 until set; they are the pair that MediaFileUtils.getImageSize
     * returns as width then height.
     */
    private int width;
    private int height;

    public NoteImage() {
    }

    /**
     * Reads in exactly writeToParcel's order; three strings and then two ints.
     */
    protected NoteImage(Parcel in) {
        code = in.readString();
        localPath = in.readString();
        imgUrl = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must keep the same sequence as the parcel constructor.
        dest.writeString(code);
        dest.writeString(localPath);
        dest.writeString(imgUrl);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Creator<NoteImage> CREATOR = new Creator<NoteImage>() {
        @Override
        public NoteImage createFromParcel(Parcel in) {
            return new NoteImage(in);
        }

        @Override
        public NoteImage[] newArray(int size) {
            return new NoteImage[size];
        }
    };
}
