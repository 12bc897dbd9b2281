package com.elnoren.mobile;

import android.net.Uri;

/**
 * Addresses of the app's web pages and server calls.
 */
public class NoteUrls {
    public static final String LIVE_HOST = "https://live.elnoren.com/";

    public static String getLiveReplayUrl(String streamName) {
        return LIVE_HOST + "replay?streamName=" + Uri.encode(streamName);
    }
}
