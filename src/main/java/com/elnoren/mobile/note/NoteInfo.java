/*
 * Builds the view of a note that others see, in two steps. convertFromNote copies the note's own
 * fields: cid, title, content, images, share url, times and notebook cid. The caller then fills
 * the writer, school, opened state, notebook name, read count and user auth through the setters.
 * Until those setters run, those strings and userAuth stay null and the ints stay 0. setContent
 * and setImgs let a caller replace the copied body after the conversion.
 */
package com.elnoren.mobile.note;

import com.elnoren.mobile.group.UserAuth;

import java.util.List;

/**
 * A note as it is shown to others: its text and images, who wrote it, its notebook, how many read
 * it, and what the viewer may do.
 */
public class NoteInfo {
    private String cid;
    private String title;
    private String content;
    private List<NoteImage> imgs;
    private String shareUrl;
    private long createTime;
    private long updateTime;
    private String createrId;
    private String createrPuid;
    private String createrName;
    private String createrPic;
    private String schoolname;
    private int openedState;
    private String notebookCid;
    private String notebookName;
    /**
     * Left at 0 by convertFromNote; only setReadPersonCount gives it another value.
     */
    private int readPersonCount;
    private UserAuth userAuth;

    /**
     * Fields not read from the note keep their defaults. imgs holds whatever list note.getImgs()
     * returns; no new list is built here.
     */
    public static NoteInfo convertFromNote(Note note) {
        NoteInfo info = new NoteInfo();
        info.cid = note.getCid();
        info.title = note.getTitle();
        info.content = note.getContent();
        info.imgs = note.getImgs();
        info.shareUrl = note.getShareUrl();
        info.createTime = note.getCreateTime();
        info.updateTime = note.getUpdateTime();
        info.notebookCid = note.getNotebookCid();
        return info;
    }

    public String getCid() {
        return cid;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<NoteImage> getImgs() {
        return imgs;
    }

    public void setImgs(List<NoteImage> imgs) {
        this.imgs = imgs;
    }

    public String getCreaterId() {
        return createrId;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public void setCreaterPuid(String createrPuid) {
        this.createrPuid = createrPuid;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public void setCreaterPic(String createrPic) {
        this.createrPic = createrPic;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }

    public String getNotebookCid() {
        return notebookCid;
    }

    public void setNotebookCid(String notebookCid) {
        this.notebookCid = notebookCid;
    }

    public String getNotebookName() {
        return notebookName;
    }

    public void setNotebookName(String notebookName) {
        this.notebookName = notebookName;
    }

    public int getReadPersonCount() {
        return readPersonCount;
    }

    public void setReadPersonCount(int readPersonCount) {
        this.readPersonCount = readPersonCount;
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }
}
