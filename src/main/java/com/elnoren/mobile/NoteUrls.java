package com.elnoren.mobile;

import android.content.Context;
import android.net.Uri;

import com.elnoren.study.account.AccountManager;

/**
 * Addresses of the note server. Each call names the user by puid.
 */
public class NoteUrls {
    public static final String NOTE_SERVER = "http://notes.example/";

    private static Uri.Builder noteApi(String path) {
        return Uri.parse(NOTE_SERVER + path).buildUpon()
                .appendQueryParameter("puid", AccountManager.getInstance().getAccount().getPuid());
    }

    /**
     * The notebook that notes of a type (8: attached notes) go into; courseName may be null.
     */
    public static String getNoteBookUrl(String type, String courseName) {
        Uri.Builder builder = noteApi("apis/note/getNoteBook").appendQueryParameter("type", type);
        if (courseName != null) {
            builder.appendQueryParameter("courseName", courseName);
        }
        return builder.build().toString();
    }

    /**
     * The notebooks for notes on an object (a book, a course): "notebook" and "readingNotebook".
     */
    public static String getFetchNoteUrl(String objectId, String objectName, String objectType, int courseId, String courseName) {
        Uri.Builder builder = noteApi("apis/note/fetchNoteBook")
                .appendQueryParameter("objectId", objectId)
                .appendQueryParameter("objectName", objectName)
                .appendQueryParameter("objectType", objectType)
                .appendQueryParameter("courseId", String.valueOf(courseId));
        if (courseName != null) {
            builder.appendQueryParameter("courseName", courseName);
        }
        return builder.build().toString();
    }

    /**
     * POST form "note" (the note as JSON): stores it for the user.
     */
    public static String getUploadNoteUrl() {
        return noteApi("apis/note/uploadNote").build().toString();
    }

    /**
     * POST form "cid".
     */
    public static String getDeleteNoteUrl() {
        return noteApi("apis/note/deleteNote").build().toString();
    }

    /**
     * The user's notebooks and notes: data {"notebooks":[...],"notes":[...]}.
     */
    public static String getNoteListUrl() {
        return noteApi("apis/note/getNotes").build().toString();
    }

    /**
     * POST form "notebook" (as JSON): stores it, with its place (sort, top).
     */
    public static String getSaveNoteBookUrl() {
        return noteApi("apis/note/saveNoteBook").build().toString();
    }

    /**
     * POST form "cid".
     */
    public static String getDeleteNoteBookUrl() {
        return noteApi("apis/note/deleteNoteBook").build().toString();
    }

    /**
     * The people a note can be shared with: data is a list of {uid, puid, name}.
     */
    public static String getSharePersonsUrl() {
        return noteApi("apis/note/sharePersons").build().toString();
    }

    /**
     * The groups a note can be shared to: data is a list of {id, bbsid, name}.
     */
    public static String getShareGroupsUrl() {
        return noteApi("apis/note/shareGroups").build().toString();
    }

    /**
     * POST form "cid", "persons" (puids) and "groups" (ids), comma separated.
     */
    public static String getShareNoteUrl() {
        return noteApi("apis/note/shareNote").build().toString();
    }

    /**
     * An app's page in the app centre; 2 is the live app.
     */
    public static String getAppUrl(Context context, int appId) {
        return "https://app.elnoren.com/app/" + appId;
    }

    /**
     * A module's page; 5 is questions and answers.
     */
    public static String getModuleUrl(Context context, int moduleId) {
        return "https://app.elnoren.com/module/" + moduleId;
    }

    /**
     * The cloud disk's web page, which hands the chosen files back as "value".
     */
    public static String getCloudUrl() {
        return "https://pan.elnoren.com/select";
    }

    /**
     * POST form "redpacketAttach": the red packets a note is attached to.
     */
    public static String getRedPacketAttachUrl() {
        return noteApi("apis/note/redPacketAttach").build().toString();
    }
}
