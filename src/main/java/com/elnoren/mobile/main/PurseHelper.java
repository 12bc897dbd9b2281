/*
 * Static helper that launches WebAppViewerActivity with WebViewerParams under the extra
 * "webViewerParams". The params carry the purse url from NoteUrls and a fixed title. The private
 * constructor prevents instances.
 */
package com.elnoren.mobile.main;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.NoteUrls;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * Opens the user's purse, a web page.
 */
public class PurseHelper {
    private PurseHelper() {
    }

    public static void openPurse(Activity activity) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(NoteUrls.getPurseUrl());
        params.setTitle("我的钱包");
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }
}
