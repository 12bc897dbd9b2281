/*
 * One static startup step: it creates the chat folder under the app's private files directory and
 * leaves an existing folder as it is.
 */
package com.elnoren.mobile.chat.manager;

import android.app.Application;

import java.io.File;

/**
 * Prepares chat for this process: the folder that received chat files are kept in.
 */
public class ChatSetup {
    private ChatSetup() {
    }

    public static void init(Application application) {
        new File(application.getFilesDir(), "chat").mkdirs();
    }
}
