/*
 * Queries the media store for the newest photo. open must be called before getLatestImage, which
 * otherwise returns null, and close drops the context again.
 */
package com.elnoren.mobile.group.dao;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.fanzhou.common.ImageItem;

/**
 * 相册里最新的一张照片（路径与拍摄时间）。
 */
public class RecentPictureDao {
    private Context context;

    public void open(Context context) {
        // Keeps the application context, so an Activity passed in is not held after it ends.
        this.context = context.getApplicationContext();
    }

    public void close() {
        context = null;
    }

    public ImageItem getLatestImage() {
        if (context == null) {
            return null;
        }
        // Sorted by DATE_TAKEN descending, so the first row is the newest. Columns come back in
        // projection order, with the path at 0 and the time at 1.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN},
                null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        if (cursor == null) {
            return null;
        }
        // The finally closes the cursor on every return, including the one for an empty result.
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ImageItem item = new ImageItem();
            item.setImagePath(cursor.getString(0));
            item.setTokenTime(cursor.getLong(1));
            return item;
        } finally {
            cursor.close();
        }
    }
}
