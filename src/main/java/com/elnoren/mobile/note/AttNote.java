/*
 * Holds the card data of a note attachment and carries it between components as a Parcelable.
 * writeToParcel writes eight strings and then the image list, and the parcel constructor reads
 * them back in the same order. Adding or moving a field therefore means changing both places
 * alike. contentTxt is the only field with a setter.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A note carried by an attachment (type 2), with its notebook.
 */
public class AttNote implements Parcelable {
    private String cid;
    private String title;
    private String noteBookCid;
    private String noteBookName;
    private String contentTxt;
    private String shareUrl;
    private String creatorId;
    private String creatorName;
    private List<String> images;

    public AttNote() {
    }

    /**
     * The order here must match writeToParcel exactly, since parcel values carry no names and a
     * shift would put each value into the wrong field.
     */
    protected AttNote(Parcel in) {
        cid = in.readString();
        title = in.readString();
        noteBookCid = in.readString();
        noteBookName = in.readString();
        contentTxt = in.readString();
        shareUrl = in.readString();
        creatorId = in.readString();
        creatorName = in.readString();
        // A null list written by writeStringList comes back null rather than empty, so callers of
        // getImages must allow for null.
        images = in.createStringArrayList();
    }

    public String getCid() {
        return cid;
    }

    public String getTitle() {
        return title;
    }

    public String getNoteBookCid() {
        return noteBookCid;
    }

    public String getNoteBookName() {
        return noteBookName;
    }

    /**
     * The start of the note's text, shown on the card.
     */
    public String getContentTxt() {
        return contentTxt;
    }

    public void setContentTxt(String contentTxt) {
        this.contentTxt = contentTxt;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public List<String> getImages() {
        return images;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(title);
        dest.writeString(noteBookCid);
        dest.writeString(noteBookName);
        dest.writeString(contentTxt);
        dest.writeString(shareUrl);
        dest.writeString(creatorId);
        dest.writeString(creatorName);
        // Written last to match the read order in the parcel constructor.
        dest.writeStringList(images);
    }

    public static final Creator<AttNote> CREATOR = new Creator<AttNote>() {
        @Override
        public AttNote createFromParcel(Parcel in) {
            return new AttNote(in);
        }

        @Override
        public AttNote[] newArray(int size) {
            return new AttNote[size];
        }
    };
}
