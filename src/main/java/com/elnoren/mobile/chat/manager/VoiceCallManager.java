/*
 * Keeps one process-wide flag telling whether a voice call is in progress; callers set and read
 * it.
 */
package com.elnoren.mobile.chat.manager;

/**
 * 语音通话状态。
 */
public class VoiceCallManager {
    private static boolean calling;

    public static boolean isCalling() {
        return calling;
    }

    public static void setCalling(boolean value) {
        calling = value;
    }
}
