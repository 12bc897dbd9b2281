/*
 * One chapter as Gson reads it from the chapter list. The fields are filled by name from the JSON
 * and have no setters.
 */
package com.elnoren.mobile.downloadspecial.bean;

/**
 * A chapter of a subject package, as the chapter list sends it.
 */
public class ChildrenBean {
    private int id;
    private String name;
    private String downUrl;
    private String chapterUrl;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The chapter screen fetches each chapter's zip from this URL.
     */
    public String getDownUrl() {
        return downUrl;
    }

    public String getChapterUrl() {
        return chapterUrl;
    }
}
