/*
 * getDrawableRes returns the id it is given, and getColor resolves a colour through ContextCompat.
 * saveSkin only stores the value in a static field.
 */
package com.elnoren.mobile.main;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/**
 * The app's look. One skin ships, so each resource stands for itself; the chosen skin (0 day,
 * 1 night) is kept.
 */
public class SkinManager {
    private static int skin;

    public static int getDrawableRes(Context context, int resId) {
        return resId;
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static void saveSkin(int skin) {
        SkinManager.skin = skin;
    }
}
