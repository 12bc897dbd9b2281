package com.elnoren.core;

import android.content.Context;

/**
 * 按名字查资源 id。
 */
public class ResourceUtils {
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
