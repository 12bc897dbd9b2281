/*
 * Starts LivePlayActivity with the params JSON, the title and a replay flag; openLive and
 * openReplay differ only in that flag.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.content.Intent;

/**
 * Opens a live stream, or its replay, from its parameters as JSON.
 */
public class LiveLauncher {

    public static void openLive(Context context, String paramsJson, String title) {
        open(context, paramsJson, title, false);
    }

    public static void openReplay(Context context, String paramsJson, String title) {
        open(context, paramsJson, title, true);
    }

    /**
     * Package-private. The JSON is passed on as given without being parsed, so an invalid string
     * reaches LivePlayActivity unchanged.
     */
    static void open(Context context, String paramsJson, String title, boolean replay) {
        Intent intent = new Intent(context, LivePlayActivity.class);
        intent.putExtra(LivePlayActivity.EXTRA_PARAMS, paramsJson);
        intent.putExtra(LivePlayActivity.EXTRA_TITLE, title);
        intent.putExtra(LivePlayActivity.EXTRA_REPLAY, replay);
        context.startActivity(intent);
    }
}
