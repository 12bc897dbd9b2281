package com.elnoren.mobile.main;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/**
 * The app's look. One skin ships, so each resource stands for itself.
 */
public class SkinManager {

    public static int getDrawableRes(Context context, int resId) {
        return resId;
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }
}
