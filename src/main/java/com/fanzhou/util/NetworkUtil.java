package com.fanzhou.util;

import android.content.Context;
import android.view.View;

import com.elnoren.mobile.app.SelectionTimes;

/**
 * Network and input helpers.
 */
public class NetworkUtil {
    public static void showSoftInput(Context context, View view) {
        SelectionTimes.showSoftInput(view);
    }
}
