/*
 * Reads a view's vertical scroll range, extent and offset by calling its protected compute methods
 * through reflection. findMethod finds each method and makes it accessible.
 */
package com.elnoren.mobile.note.views;

import android.view.View;

import java.lang.reflect.Method;

public class ScrollMetrics {
    public static int getVerticalScrollRange(View view) throws Exception {
        Method m = findMethod(view.getClass(), "computeVerticalScrollRange");
        m.setAccessible(true);
        return (Integer) m.invoke(view);
    }
    public static int getVerticalScrollExtent(View view) throws Exception {
        Method m = findMethod(view.getClass(), "computeVerticalScrollExtent");
        return (Integer) m.invoke(view);
    }
    public static int getVerticalScrollOffset(View view) throws Exception {
        Method m = findMethod(view.getClass(), "computeVerticalScrollOffset");
        return (Integer) m.invoke(view);
    }
    private static Method findMethod(Class target, String methodName, Class<?>... parameterTypes) {
        Method m = null;
        try {
            m = target.getDeclaredMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
        }
        // getDeclaredMethod sees only a class's own methods, so the search climbs the superclasses
        // and returns null if none declares the method.
        if (m == null && target.getSuperclass() != null) {
            return findMethod(target.getSuperclass(), methodName, parameterTypes);
        }
        if (m != null) {
            m.setAccessible(true);
        }
        return m;
    }
}
