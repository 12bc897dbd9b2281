/*
 * A Parcelable holder for one piece of editor content; EditorDataDao saves and loads it as one
 * row, and it can also travel in a Parcel. The Parcel constructor reads the fields in exactly the
 * order that writeToParcel writes them, so the two must change together.
 */
package com.elnoren.mobile.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.Attachment;

import java.util.ArrayList;

/**
 * What the editor holds for one piece of writing: title, body (HTML), a short description and
 * the attachments. Kept in the editor data table by id.
 */
public class EditorData implements Parcelable {
    private String id;
    private String title;
    private String content;
    private String describe;
    /**
     * Null until it is set or until getAttachmentList is first called.
     */
    private ArrayList<Attachment> attachmentList;
    private String noteContent;
    private ArrayList<String> imgList;

    public EditorData() {
    }

    /**
     * Reads id, title, content, describe, attachments, noteContent and imgList in the order
     * writeToParcel writes them; reordering one method without the other shifts every later field.
     */
    protected EditorData(Parcel in) {
        id = in.readString();
        title = in.readString();
        content = in.readString();
        describe = in.readString();
        attachmentList = in.createTypedArrayList(Attachment.CREATOR);
        noteContent = in.readString();
        imgList = in.createStringArrayList();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    /**
     * The attachments; an empty list when there are none, never null.
     */
    public ArrayList<Attachment> getAttachmentList() {
        // Creating the list here also stores it, so later callers share the same list object, and
        // EditorDataDao.save writes "[]" rather than null when there are no attachments.
        if (attachmentList == null) {
            attachmentList = new ArrayList<>();
        }
        return attachmentList;
    }

    public void setAttachmentList(ArrayList<Attachment> attachmentList) {
        this.attachmentList = attachmentList;
    }

    /**
     * The attachments as the page hands them over: a JSON array, or null for none.
     */
    public void setAttachmentListStr(String json) {
        // A null argument leaves the field null, and the getter then turns that into an empty
        // list.
        this.attachmentList = json == null ? null : Attachment.getAttachmentsFromJson(json);
    }

    public String getNoteContent() {
        return noteContent;
    }

    /**
     * The body as plain text.
     */
    public void setNoteContent(String noteContent) {
        this.noteContent = noteContent;
    }

    public ArrayList<String> getImgList() {
        return imgList;
    }

    /**
     * The addresses of the body's images.
     */
    public void setImgList(ArrayList<String> imgList) {
        this.imgList = imgList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(describe);
        // writeTypedList accepts a null list, and createTypedArrayList then reads it back as null,
        // so an attachment list that was never touched stays null until the getter fills it.
        dest.writeTypedList(attachmentList);
        dest.writeString(noteContent);
        dest.writeStringList(imgList);
    }

    /**
     * Android uses this to rebuild instances from a Parcel; newArray only allocates the typed
     * array.
     */
    public static final Creator<EditorData> CREATOR = new Creator<EditorData>() {
        @Override
        public EditorData createFromParcel(Parcel in) {
            return new EditorData(in);
        }

        @Override
        public EditorData[] newArray(int size) {
            return new EditorData[size];
        }
    };
}
