/*
 * A plain folder bean with id-based equality and Parcelable support. writeToParcel and the Parcel
 * constructor handle all seven fields in the same order and with the same types, so a field added
 * to one must be added at the same place in the other. Equal folders always share a hashCode
 * because both methods use id alone.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notice folder of the user. Two folders are equal when they have the same id.
 */
public class Folders implements Parcelable {
    private int id;
    private String uuid;
    private String folderName;
    private int noticeCount;
    private int noReadCount;
    private int top;
    /**
     * The folder's position value; FolderStore does not store it and keeps list position in a
     * sort_order column instead.
     */
    private int order;

    public Folders() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public String getFolderName() { return folderName; }
    public void setFolderName(String folderName) { this.folderName = folderName; }
    public int getNoticeCount() { return noticeCount; }
    public void setNoticeCount(int noticeCount) { this.noticeCount = noticeCount; }
    public int getNoReadCount() { return noReadCount; }
    public void setNoReadCount(int noReadCount) { this.noReadCount = noReadCount; }
    public int getTop() { return top; }
    public void setTop(int top) { this.top = top; }
    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }

    @Override
    public boolean equals(Object o) {
        // A renamed copy of a folder still equals the original, so list and set lookups match it
        // by id alone.
        return o instanceof Folders && ((Folders) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(uuid);
        dest.writeString(folderName);
        dest.writeInt(noticeCount);
        dest.writeInt(noReadCount);
        dest.writeInt(top);
        dest.writeInt(order);
    }

    /**
     * Called through CREATOR; reads back in the order writeToParcel used.
     */
    protected Folders(Parcel in) {
        id = in.readInt();
        uuid = in.readString();
        folderName = in.readString();
        noticeCount = in.readInt();
        noReadCount = in.readInt();
        top = in.readInt();
        order = in.readInt();
    }

    public static final Creator<Folders> CREATOR = new Creator<Folders>() {
        @Override
        public Folders createFromParcel(Parcel in) {
            return new Folders(in);
        }

        @Override
        public Folders[] newArray(int size) {
            return new Folders[size];
        }
    };
}
