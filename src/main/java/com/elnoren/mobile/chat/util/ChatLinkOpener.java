/*
 * Builds one intent from the link and starts it from the given context.
 */
package com.elnoren.mobile.chat.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;

/**
 * Opens a link from a chat: a conversation link (elnoren://chat?chatId=..&title=..) opens the
 * conversation, any other link the web viewer.
 */
public class ChatLinkOpener {

    public static void open(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent;
        if ("elnoren".equals(uri.getScheme()) && "chat".equals(uri.getHost())) {
            intent = new Intent(context, ChattingActivity.class);
            // A query parameter missing from the link becomes a null extra.
            intent.putExtra(ChattingActivity.EXTRA_CHAT_ID, uri.getQueryParameter("chatId"));
            intent.putExtra(ChattingActivity.EXTRA_TITLE, uri.getQueryParameter("title"));
        } else {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(url);
            intent = new Intent(context, WebAppCommonViewer.class).putExtra("webViewerParams", params);
        }
        context.startActivity(intent);
    }
}
