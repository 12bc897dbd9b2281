/*
 * Opens the live section as a web page in WebAppViewerActivity; the URL comes from
 * NoteUrls.getAppUrl(activity, 2) and travels in WebViewerParams under "webViewerParams".
 */
package com.elnoren.mobile.live;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.NoteUrls;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * 直播入口。
 */
public class LiveHelper {
    public static void openLiveRoom(Activity activity) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(NoteUrls.getAppUrl(activity, 2));
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }
}
