/*
 * Holds a notebook record as plain fields with getters and setters, carried between components as
 * a Parcelable. The parcel order (cid, name, openedState, pcid, tag, then the numbers) differs
 * from the field order. The parcel constructor and writeToParcel must keep the same sequence, and
 * a new field has to go into the same place in both. The tag type is parsed from the tag text on
 * every call rather than stored.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A notebook (a folder of notes; attachment type 10). pcid is the notebook it sits in, empty at
 * the root. tag is JSON text: {"type":10} marks a class notebook. openedState 0 is private, above
 * 0 public.
 */
public class NoteBook implements Parcelable {
    private String cid;
    private String pcid;
    private String name;
    private String tag;
    private int openedState;
    private int top;
    /**
     * A double, and it must go through writeDouble and readDouble in the parcel to keep its
     * fraction.
     */
    private double sort;
    private long createTime;
    private long updateTime;
    private int version;
    private int editStatus;

    public NoteBook() {
    }

    /**
     * Reads in writeToParcel's order, not the field order; reading pcid second, for example, would
     * put the name into it.
     */
    protected NoteBook(Parcel in) {
        cid = in.readString();
        name = in.readString();
        openedState = in.readInt();
        pcid = in.readString();
        tag = in.readString();
        top = in.readInt();
        sort = in.readDouble();
        createTime = in.readLong();
        updateTime = in.readLong();
        version = in.readInt();
        editStatus = in.readInt();
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getPcid() {
        return pcid;
    }

    public void setPcid(String pcid) {
        this.pcid = pcid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * The "type" of the tag JSON, 0 when there is none.
     */
    public int getTagType() {
        // Both null and "" give 0 without trying to parse.
        if (TextUtils.isEmpty(tag)) {
            return 0;
        }
        try {
            // Example: {"type":10} gives 10, {"type":"10"} also gives 10 because optInt converts
            // numeric strings, and an object without "type" gives 0.
            return new JSONObject(tag).optInt("type", 0);
        } catch (JSONException e) {
            return 0;
        }
    }

    public int getOpenedState() {
        return openedState;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public double getSort() {
        return sort;
    }

    public void setSort(double sort) {
        this.sort = sort;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Like a note's: 0 synced, 1 edited, 2 deleted, 3 new.
     */
    public int getEditStatus() {
        return editStatus;
    }

    public void setEditStatus(int editStatus) {
        this.editStatus = editStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must keep the same sequence as the parcel constructor.
        dest.writeString(cid);
        dest.writeString(name);
        dest.writeInt(openedState);
        dest.writeString(pcid);
        dest.writeString(tag);
        dest.writeInt(top);
        dest.writeDouble(sort);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeInt(version);
        dest.writeInt(editStatus);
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
