/*
 * Carries a text range with its note and display data between Android components as a Parcelable.
 * writeToParcel writes the six range ints and puid, then count, containSelf and mark. The Parcel
 * constructor reads them back in exactly that order, so a change to either method needs the same
 * change in the other.
 */
package com.elnoren.reader.epub.mark;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user's mark on a book's text: from (fileId, contentId, offset) to (fileId2, contentId2,
 * offset2), its owner's puid, the count of notes on it (containSelf 1 when the user's own is
 * among them) and its JSON ("colorIndex").
 */
public class PageMark implements Parcelable {
    private int fileId;
    private int contentId;
    private int offset;
    private int fileId2;
    private int contentId2;
    private int offset2;
    private String puid;
    private int count;
    private int containSelf;
    /**
     * Defaults to an empty JSON object, so the field is valid JSON before any setMark call.
     */
    private String mark = "{}";

    public PageMark(int fileId, int contentId, int offset, int fileId2, int contentId2, int offset2, String puid) {
        this.fileId = fileId;
        this.contentId = contentId;
        this.offset = offset;
        this.fileId2 = fileId2;
        this.contentId2 = contentId2;
        this.offset2 = offset2;
        this.puid = puid;
    }

    protected PageMark(Parcel in) {
        // Java evaluates arguments left to right, so the six readInt calls fill fileId through
        // offset2 in the written order before readString fills puid.
        this(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readString());
        count = in.readInt();
        containSelf = in.readInt();
        mark = in.readString();
    }

    public int getFileId() {
        return fileId;
    }

    public int getContentId() {
        return contentId;
    }

    public int getOffset() {
        return offset;
    }

    public int getFileId2() {
        return fileId2;
    }

    public int getContentId2() {
        return contentId2;
    }

    public int getOffset2() {
        return offset2;
    }

    public String getPuid() {
        return puid;
    }

    public int getCount() {
        return count;
    }

    /**
     * Both values are set in one call, so they are always updated as a pair.
     */
    public void setCount(int count, int containSelf) {
        this.count = count;
        this.containSelf = containSelf;
    }

    /**
     * Returns the int flag, not a boolean, despite the is prefix.
     */
    public int isContainSelf() {
        return containSelf;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fileId);
        dest.writeInt(contentId);
        dest.writeInt(offset);
        dest.writeInt(fileId2);
        dest.writeInt(contentId2);
        dest.writeInt(offset2);
        dest.writeString(puid);
        dest.writeInt(count);
        dest.writeInt(containSelf);
        dest.writeString(mark);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android finds this field by name when unparcelling, so it must stay public, static and named
     * CREATOR.
     */
    public static final Creator<PageMark> CREATOR = new Creator<PageMark>() {
        @Override
        public PageMark createFromParcel(Parcel in) {
            return new PageMark(in);
        }

        @Override
        public PageMark[] newArray(int size) {
            // Returns an array of nulls for the framework to fill.
            return new PageMark[size];
        }
    };
    /**
     * Exists only in memory: neither writeToParcel nor the Parcel constructor touches it.
     */
    private int chapter;

    /**
     * Leaves every int 0, puid null and mark as "{}". Afterwards only offset, chapter, mark, count
     * and containSelf have setters.
     */
    public PageMark() {
    }

    public int getChapter() {
        return chapter;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    /**
     * offset is the only range field with a setter; the other five keep the values they were built
     * with.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }
}
