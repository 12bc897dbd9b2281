/*
 * A group receiver that can also act as a folder in a tree, holding a parent and a list of child
 * groups. Only id and name are written to the parcel; everything else is in-memory state that
 * callers set through the setters.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * A group, as a receiver.
 */
public class Group implements Parcelable {
    private String id;
    private String name;

    public Group() {
    }

    /**
     * Reads only id and name, so an unparcelled Group has null bbsid, parent, list and logo, and
     * isFolder 0.
     */
    protected Group(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
    private String bbsid;
    private int isFolder;
    /**
     * Parent and child list can form a two-way tree. Neither setter updates the other side, so
     * callers must keep them consistent.
     */
    private Group parent;
    private List<Group> list;
    private String logo;

    public void setId(String id) {
        this.id = id;
    }

    public String getBbsid() {
        return bbsid;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsFolder() {
        return isFolder;
    }

    public void setIsFolder(int isFolder) {
        this.isFolder = isFolder;
    }

    public Group getParent() {
        return parent;
    }

    public void setParent(Group parent) {
        this.parent = parent;
    }

    public List<Group> getList() {
        return list;
    }

    public void setList(List<Group> list) {
        this.list = list;
    }

    public String getLogo() {
        return logo;
    }
}
