/*
 * Reports a floating window that is never showing and a state of 0. showTip only shows a short
 * toast with a fixed message.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.widget.Toast;

/**
 * The floating live window of the player SDK, a renderer that is not part of this build: no
 * floating window shows here, so live cards always open the live screen.
 */
public class LiveWindowState {

    public static boolean isShowing() {
        return false;
    }

    public static int getState() {
        return 0;
    }

    public static void showTip(Context context) {
        Toast.makeText(context, "请先关闭正在播放的直播", Toast.LENGTH_SHORT).show();
    }
}
