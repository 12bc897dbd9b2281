/*
 * Holds only the prefix constant for the ids of unsynced notes.
 */
package com.elnoren.mobile.note.ui;

/**
 * 笔记编辑的常量：未同步的新笔记以 TEMP_ID_PREFIX 开头的临时 id 保存。
 */
public class NoteEditor {
    public static final String TEMP_ID_PREFIX = "temp_";
}
