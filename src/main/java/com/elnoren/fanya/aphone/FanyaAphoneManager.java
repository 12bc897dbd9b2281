/*
 * A stateless singleton that builds and starts intents: one opens the chat screen with the class's
 * chat id and its name as the title, the other passes a WebViewerParams holding title, toolbar
 * type and URL to the web viewer.
 */
package com.elnoren.fanya.aphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;

/**
 * Opens what the course screens link to: a class's group chat and web pages.
 */
public class FanyaAphoneManager {
    private static final FanyaAphoneManager INSTANCE = new FanyaAphoneManager();

    public static FanyaAphoneManager getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the class's group chat; {@code forResult} is not used by any caller.
     */
    public void openClassChat(Activity activity, Clazz clazz, boolean forResult) {
        Intent intent = new Intent(activity, ChattingActivity.class);
        intent.putExtra(ChattingActivity.EXTRA_CHAT_ID, clazz.chatid);
        intent.putExtra(ChattingActivity.EXTRA_TITLE, clazz.name);
        activity.startActivity(intent);
    }

    public void openWebView(Context context, String title, int toolbarType, String url) {
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setToolbarType(toolbarType);
        params.setUrl(url);
        Intent intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        // Starting an activity from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK or startActivity throws; from an Activity, the new screen stays
        // in that task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
