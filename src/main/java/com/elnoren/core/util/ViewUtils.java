/*
 * Returns the view with the given id under root, or null if none.
 */
package com.elnoren.core.util;

import android.view.View;

/**
 * 视图工具。
 */
public class ViewUtils {
    public static View findView(View root, int id) {
        return root.findViewById(id);
    }
}
