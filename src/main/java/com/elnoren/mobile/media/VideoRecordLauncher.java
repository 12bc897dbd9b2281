/*
 * Only starts the capture screen; reading the returned video, and handling a cancelled recording,
 * fall to the caller's onActivityResult.
 */
package com.elnoren.mobile.media;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * 录像：打开系统的录像页，结果（视频 Uri）以请求码 {@link #REQUEST_VIDEO} 回到 Activity。
 */
public class VideoRecordLauncher {
    public static final int REQUEST_VIDEO = 65331;

    public static void launch(Activity activity) {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO);
    }
}
