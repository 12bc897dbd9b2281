package com.elnoren.mobile.chat.manager;

import android.content.Context;

import com.hyphenate.EMCallBack;

/**
 * Chat session of this process. getInstance may be called from several threads at once.
 */
public class ChatManager2 {
    private static volatile ChatManager2 instance;

    private final Context context;
    private volatile boolean loggedIn;

    private ChatManager2(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ChatManager2 getInstance(Context context) {
        if (instance == null) {
            synchronized (ChatManager2.class) {
                if (instance == null) {
                    instance = new ChatManager2(context);
                }
            }
        }
        return instance;
    }

    public synchronized void login(EMCallBack callback, boolean force) {
        loggedIn = true;
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
