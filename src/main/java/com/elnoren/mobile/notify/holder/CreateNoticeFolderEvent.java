/*
 * Event carrying a newly created Folders object, fixed at construction and only read afterwards.
 */
package com.elnoren.mobile.notify.holder;

import com.elnoren.mobile.notify.bean.Folders;

/**
 * Posted when a notice folder was created.
 */
public class CreateNoticeFolderEvent {
    private final Folders folder;

    public CreateNoticeFolderEvent(Folders folder) {
        this.folder = folder;
    }

    public Folders getFolder() {
        return folder;
    }
}
