/*
 * An event that carries the NoteImage whose code was assigned; NoteImageEvent extends it.
 */
package com.elnoren.mobile.editor.event;

import com.elnoren.mobile.note.NoteImage;

/**
 * 一张图片得到了编码（objectid），编辑器把它写进页面。
 */
public class ImageCodeEvent {
    private final NoteImage image;

    public ImageCodeEvent(NoteImage image) {
        this.image = image;
    }

    public NoteImage getImage() { return image; }
}
