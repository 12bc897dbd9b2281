/*
 * A subclass that only passes its NoteImage on to ImageCodeEvent and adds nothing.
 */
package com.elnoren.mobile.editor.event;

import com.elnoren.mobile.note.NoteImage;

/**
 * 内容处理给图片记上编码时发出；编辑器按 ImageCodeEvent 收到。
 */
public class NoteImageEvent extends ImageCodeEvent {
    public NoteImageEvent(NoteImage image) {
        super(image);
    }
}
