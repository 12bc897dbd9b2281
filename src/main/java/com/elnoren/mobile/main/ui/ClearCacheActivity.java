/*
 * Shows the combined size of the internal and external cache folders when the screen opens, and
 * empties both when the button is tapped. Both walks go down the folder tree recursively and skip
 * a folder that is missing or cannot be listed, which counts as 0 bytes. After clearing, the label
 * shows the bytes actually freed, not what is left.
 */
package com.elnoren.mobile.main.ui;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;

import java.io.File;

/**
 * Shows how much the app's cache holds and empties it.
 */
public class ClearCacheActivity extends SwipeBackActivity {
    /**
     * The one label, showing first the cache size and then the bytes freed.
     */
    private TextView sizeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_cache);
        sizeView = findViewById(R.id.tvCacheSize);
        sizeView.setText(getString(R.string.me_cache_size, Formatter.formatFileSize(this, cacheSize())));
        findViewById(R.id.btnClearCache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both folders are emptied; getExternalCacheDir can return null when external
                // storage is unavailable, and delete then adds 0.
                long freed = delete(getCacheDir()) + delete(getExternalCacheDir());
                sizeView.setText(getString(R.string.me_cache_cleared, Formatter.formatFileSize(ClearCacheActivity.this, freed)));
            }
        });
    }

    private long cacheSize() {
        // Same two folders that the clear button empties, so the size shown matches what a clear
        // can free at most.
        return size(getCacheDir()) + size(getExternalCacheDir());
    }

    private static long size(File dir) {
        long size = 0;
        // listFiles also returns null for a path that is not a folder or cannot be read, so both
        // cases add nothing.
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // A sub-folder's own entry adds no length; only the files inside it count, e.g. a
                // folder holding files of 100 and 200 bytes adds 300.
                size += file.isDirectory() ? size(file) : file.length();
            }
        }
        return size;
    }

    /** Deletes what {@code dir} holds, keeping the folder itself; returns the bytes deleted. */
    private static long delete(File dir) {
        long freed = 0;
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Contents go first because File.delete does not remove a folder that still
                    // holds entries; the folder's own delete result is not counted.
                    freed += delete(file);
                    file.delete();
                } else {
                    // The length is read before deleting, since a deleted file reports 0; it
                    // counts only if the delete succeeds, so locked files leave the total
                    // unchanged.
                    long length = file.length();
                    if (file.delete()) {
                        freed += length;
                    }
                }
            }
        }
        return freed;
    }
}
