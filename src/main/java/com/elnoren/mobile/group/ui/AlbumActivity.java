/*
 * Image picker built on ListPickerActivity. loadItems reads every photo from the media store,
 * newest first, and label shows each file's name. onPicked returns the chosen photo as a
 * one-element list under "selectedBmp".
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import com.elnoren.mobile.app.ListPickerActivity;
import com.fanzhou.common.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册：列出系统相册的照片，选一张交回（"selectedBmp"）。
 */
public class AlbumActivity extends ListPickerActivity<ImageItem> {
    @Override
    protected List<ImageItem> loadItems() {
        List<ImageItem> list = new ArrayList<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN},
                null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        if (cursor != null) {
            // Column 0 is the path and column 1 the taken time, following the projection order.
            while (cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.setImagePath(cursor.getString(0));
                item.setTokenTime(cursor.getLong(1));
                // With the extra "canChooseOriginalImg" set to 1, every item is marked for
                // original-size upload; a missing extra or any other value leaves it off.
                item.setUploadOriginal(getIntent().getIntExtra("canChooseOriginalImg", 0) == 1);
                list.add(item);
            }
            cursor.close();
        }
        return list;
    }

    @Override
    protected String label(ImageItem item) {
        return new File(item.getImagePath()).getName();
    }

    @Override
    protected void onPicked(ImageItem item) {
        ArrayList<ImageItem> selected = new ArrayList<>();
        selected.add(item);
        // A list is returned even for a single pick, matching the list AlbumGalleryActivity reads
        // back.
        finishWith(new Intent().putExtra("selectedBmp", selected));
    }
}
