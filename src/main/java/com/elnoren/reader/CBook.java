/*
 * Holds a book's file path and title from construction; the id and the converted EPUB's path are
 * filled in later through setters. It travels between components as a Parcelable. The format is
 * derived from the path on each call rather than stored.
 */
package com.elnoren.reader;

import android.os.Parcel;
import android.os.Parcelable;

/** A book open in the reader: its file, its content hash id and, for PDZX, the converted EPUB. */
public class CBook implements Parcelable {
    private String path;
    private String title;
    private String id;
    private String unzipPath;

    public CBook(String path, String title) {
        this.path = path;
        this.title = title;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them: path, title, id, unzipPath.
     * Changing one order without the other mixes the fields up.
     */
    protected CBook(Parcel in) {
        path = in.readString();
        title = in.readString();
        id = in.readString();
        unzipPath = in.readString();
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public BookFormat getFormat() {
        return BookFormat.of(path);
    }

    public String getUnzipPath() {
        return unzipPath;
    }

    public void setUnzipPath(String unzipPath) {
        this.unzipPath = unzipPath;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(title);
        dest.writeString(id);
        dest.writeString(unzipPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CBook> CREATOR = new Creator<CBook>() {
        @Override
        public CBook createFromParcel(Parcel in) {
            return new CBook(in);
        }

        @Override
        public CBook[] newArray(int size) {
            return new CBook[size];
        }
    };

    /**
     * Leaves every field null, and getFormat() then gives EPUB.
     */
    public CBook() {
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
