/*
 * Resolves resources by name at run time through getIdentifier instead of through generated R ids.
 */
package com.elnoren.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Looks resources up by type and name in the app's package.
 */
public class ResourceUtils {

    public static int getResourceId(Context context, String type, String name) {
        // Gives 0 when no resource of that type and name exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static Drawable getDrawable(Context context, String name) {
        // An unknown name means id 0, for which getDrawable throws Resources.NotFoundException.
        return ContextCompat.getDrawable(context, getResourceId(context, "drawable", name));
    }
}
