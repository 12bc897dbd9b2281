/*
 * Registers an already written image file with the system media store so it shows in the gallery;
 * it records the path and does not copy the file.
 */
package com.elnoren.mobile.group.dao;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

/**
 * 把图片加进系统相册。
 */
public class GalleryImageDao {
    public void saveToGallery(Context context, String name, String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The MIME type is fixed to JPEG, and the taken time is the time of the insert.
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
