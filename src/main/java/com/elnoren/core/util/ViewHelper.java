/*
 * Finds a view by id and casts it unchecked to whatever type the caller assigns it to.
 */
package com.elnoren.core.util;

import android.view.View;

/**
 * View lookups.
 */
public class ViewHelper {
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View root, int id) {
        return (T) root.findViewById(id);
    }
}
