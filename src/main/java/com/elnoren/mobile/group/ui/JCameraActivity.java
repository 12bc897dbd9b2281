/*
 * Photo capture in two steps. The static start checks the config and opens this activity, which at
 * once opens the system camera. On return the bitmap is written to app storage as a JPEG and the
 * activity ends with a JCameraResult under "data". A cancel or a failure ends with no result,
 * which reaches the caller as RESULT_CANCELED.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.fanzhou.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

/**
 * 拍照：用系统相机拍一张，存成文件，交回 JCameraResult（optMode 1）。不能拍时只提示。
 */
public class JCameraActivity extends Activity {
    private static final int REQUEST_CAPTURE = 1;

    public static void start(Activity activity, JCameraConfig config, int requestCode) {
        // A non-zero block code stops here and shows the block message as a toast, so the caller's
        // onActivityResult is never called.
        if (config.getBlockCode() != 0) {
            ToastUtil.showToast(activity, config.getBlockMessage());
            return;
        }
        Intent intent = new Intent(activity, JCameraActivity.class);
        intent.putExtra("config", config);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the camera request is already pending, so it is launched only on the
        // first create.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The bitmap comes from the "data" extra of the camera's result; a missing intent or
        // missing extras count as no picture.
        Bitmap bitmap = data == null || data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
        if (resultCode != RESULT_OK || bitmap == null) {
            finish();
            return;
        }
        File dir = new File(getFilesDir(), "camera");
        dir.mkdirs();
        // Files go into "camera" under the app's private files directory, named by the current
        // time in milliseconds and written at JPEG quality 90.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            finish();
            return;
        }
        JCameraResult result = new JCameraResult(1, Collections.singletonList(Uri.fromFile(file)), null);
        setResult(RESULT_OK, new Intent().putExtra("data", result));
        finish();
    }
}
