package com.elnoren.mobile.note.event;

/**
 * 笔记内容被复制。
 */
public class NoteCopyEvent {
}
