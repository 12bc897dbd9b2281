/*
 * Opens a live broadcast or its replay through LiveLauncher, passing the title and the parameters
 * serialized to JSON with the shared Gson.
 */
package com.elnoren.mobile.rklive;

import android.content.Context;

import com.elnoren.mobile.live.LiveLauncher;
import com.elnoren.mobile.live.LiveParams;
import com.fanzhou.common.GsonProvider;

/**
 * Opens a live of the second live service (isYunShi 1), which the app plays on the same screen.
 */
public class RkLiveLauncher {

    public static void openLive(Context context, LiveParams params, String title) {
        LiveLauncher.openLive(context, GsonProvider.getGson().toJson(params), title);
    }

    public static void openReplay(Context context, LiveParams params, String title) {
        LiveLauncher.openReplay(context, GsonProvider.getGson().toJson(params), title);
    }
}
