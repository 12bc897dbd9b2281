/*
 * Only defines the callback that receives the file path of a picked photo.
 */
package com.elnoren.mobile.chat.ui;

/**
 * Hands picked photos to a listener.
 */
public class PhotoPickHelper {
    public interface OnPhotoPickedListener {
        void onPhotoPicked(String filePath);
    }
}
