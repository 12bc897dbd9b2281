/*
 * Carries a video attachment's data across a Parcel. The fields are a local file path, two object
 * ids, resid, url, cover url, title, a type string, the file and video lengths and a creation
 * time. Every field has a getter and a setter and starts as null or 0 from the no-argument
 * constructor. writeToParcel and the Parcel constructor list the same eleven fields in the same
 * order: eight strings, then three longs. A field added to one must be added at the same place in
 * the other, because a Parcel is read back strictly in write order.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video carried by an attachment (type 29): local file, cloud object ids and cover.
 */
public class AttVideo implements Parcelable {
    private String file_path;
    private String objectId;
    private String objectId2;
    private String resid;
    private String url;
    private String coverUrl;
    private String fileTitle;
    private String type;
    private long fileLength;
    private long videoLength;
    private long createTime;

    public AttVideo() {
    }

    /**
     * Reads in writeToParcel's order. Swapping two readString calls would not fail; each value
     * would simply land in the other field.
     */
    protected AttVideo(Parcel in) {
        file_path = in.readString();
        objectId = in.readString();
        objectId2 = in.readString();
        resid = in.readString();
        url = in.readString();
        coverUrl = in.readString();
        fileTitle = in.readString();
        type = in.readString();
        // The three longs come after all the strings, matching the write side.
        fileLength = in.readLong();
        videoLength = in.readLong();
        createTime = in.readLong();
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getObjectId2() {
        return objectId2;
    }

    public void setObjectId2(String objectId2) {
        this.objectId2 = objectId2;
    }

    public String getResid() {
        return resid;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public long getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(long videoLength) {
        this.videoLength = videoLength;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of these writes is the format that the Parcel constructor above reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(file_path);
        dest.writeString(objectId);
        dest.writeString(objectId2);
        dest.writeString(resid);
        dest.writeString(url);
        dest.writeString(coverUrl);
        dest.writeString(fileTitle);
        dest.writeString(type);
        dest.writeLong(fileLength);
        dest.writeLong(videoLength);
        dest.writeLong(createTime);
    }

    public static final Creator<AttVideo> CREATOR = new Creator<AttVideo>() {
        @Override
        public AttVideo createFromParcel(Parcel in) {
            return new AttVideo(in);
        }

        @Override
        public AttVideo[] newArray(int size) {
            return new AttVideo[size];
        }
    };
}
