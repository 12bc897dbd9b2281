/*
 * Lists the regular files directly in the app's external files directory, not in its subfolders,
 * and uploads the picked one with CloudDiskUploadTask on the shared executor. The raw answer is
 * parsed as a CloudDiskFile1. If it has an objectId it goes back as a one-item list under "data".
 * Otherwise a failure toast shows and the screen stays open.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.content.Intent;

import com.elnoren.mobile.app.ListPickerActivity;
import com.elnoren.mobile.clouddisk.CloudDiskUploadTask;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.common.ThreadPools;
import com.fanzhou.common.GsonProvider;
import com.fanzhou.loader.Result;
import com.fanzhou.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 本机文件：列出应用文件夹里的文件，选中的上传到云盘 "destination" 后交回（"data"）。
 */
public class FileManagerActivity extends ListPickerActivity<File> {
    @Override
    protected List<File> loadItems() {
        List<File> files = new ArrayList<>();
        // getExternalFilesDir returns null when shared storage is unavailable, and listFiles
        // returns null on error. Either case gives an empty list.
        File[] list = getExternalFilesDir(null) == null ? null : getExternalFilesDir(null).listFiles();
        if (list != null) {
            for (File file : list) {
                if (file.isFile()) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    @Override
    protected String label(File item) {
        return item.getName();
    }

    @Override
    protected void onPicked(final File item) {
        CloudDiskUploadTask task = new CloudDiskUploadTask(item, this);
        task.setCallback(new CloudDiskUploadTask.UploadCallback() {
            // Start and progress are not shown.
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int transferredLength, int total) {
            }

            @Override
            public void onComplete(Result result) {
                CloudDiskFile1 file = result.getRawData() == null ? null
                        : GsonProvider.getGson().fromJson(result.getRawData(), CloudDiskFile1.class);
                // A failed or aborted upload arrives here with null raw data. An answer without an
                // objectId also counts as a failure.
                if (file == null || file.getObjectId() == null) {
                    ToastUtil.showToast(FileManagerActivity.this, "上传失败");
                    return;
                }
                finishWith(new Intent().putParcelableArrayListExtra("data", new ArrayList<>(Collections.singletonList(file))));
            }
        });
        task.executeOnExecutor(ThreadPools.getExecutor());
    }
}
