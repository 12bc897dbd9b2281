package com.elnoren.mobile.clouddisk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.app.ListPickerActivity;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 云盘文件列表：选一个文件交回（Bundle "data" 中的 "selectedCloudList"）。
 */
public class CloudFileListActivity extends ListPickerActivity<CloudDiskFile1> {
    public static final String FILES_URL = "https://pan.elnoren.com/apis/files";

    public static void start(Context context, int mode, int type, int folder, ArrayList<String> selected, int requestCode) {
        Intent intent = new Intent(context, CloudFileListActivity.class);
        intent.putExtra("mode", mode);
        intent.putStringArrayListExtra("selected", selected);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected List<CloudDiskFile1> loadItems() throws Exception {
        return getList(FILES_URL, new TypeToken<List<CloudDiskFile1>>() {}.getType());
    }

    @Override
    protected String label(CloudDiskFile1 item) {
        return item.getName();
    }

    @Override
    protected void onPicked(CloudDiskFile1 item) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("selectedCloudList", new ArrayList<>(Collections.singletonList(item)));
        finishWith(new Intent().putExtra("data", bundle));
    }
}
