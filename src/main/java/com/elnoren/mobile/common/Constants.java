/*
 * Int codes are read together with their keys. The same number means different things under
 * different keys: 1 is MODE_HIDE_ADD_FRIEND, SOURCE_SYNC_NOTE and FROM_TITLE_INPUT, so a receiver
 * must check which key it read.
 */
package com.elnoren.mobile.common;

/**
 * Keys and values shared by screens: where a screen or card was opened from, list modes.
 */
public class Constants {
    public static final String KEY_FROM = "from";
    public static final int FROM_LIVE = 9;
    public static final int MODE_HIDE_ADD_FRIEND = 1;
    public static final String KEY_SOURCE_TYPE = "sourceType";
    public static final String EXTRA_POSITION = "position";

    /** The note is written to be synced to the address the caller gives ("noteSyncUrl"). */
    public static final int SOURCE_SYNC_NOTE = 1;
    /** The note screen offers no folder choice. */
    public static final int SOURCE_NO_FOLDER = 2;
    /** The note screen's title opens the folder popup. */
    public static final int SOURCE_NOTE_FOLDER = 3;
    /** The note is written to be forwarded. */
    public static final int SOURCE_FORWARD = 4;
    public static final String EXTRA_SOURCE = "source";
    /** Uploads started by the note editor; their results patch the stored note. */
    public static final int FROM_NOTE = 11;
    /**
     * SOURCE_EDITOR, VIDEO_FROM and VOICE_FROM all equal FROM_NOTE, 11, so a receiver can't tell
     * them apart by value, and changing FROM_NOTE changes all three.
     */
    public static final int SOURCE_EDITOR = FROM_NOTE;
    public static final int VIDEO_FROM = FROM_NOTE;
    public static final int VOICE_FROM = FROM_NOTE;
    public static final int SOURCE_RED_PACKET = 12;
    public static final int SOURCE_CHAT_GROUP = 13;
    public static final String KEY_MODE = "mode";
    public static final String KEY_LIST_MODE = "listMode";
    public static final int FROM_TITLE_INPUT = 1;
    public static final int FROM_NOTICE_DRAFT = 2;
    public static final int FROM_NOTICE_ONLY = 3;
    public static final int FROM_WITHOUT_MOVE = 4;
    public static final int LIST_MODE_NORMAL = 0;
    public static final int LIST_MODE_NO_CACHE = 1;
}
