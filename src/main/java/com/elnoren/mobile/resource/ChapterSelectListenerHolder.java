/*
 * Process-wide holder of one ChapterSelectListener, shared between the selector and the screen
 * waiting on it.
 */
package com.elnoren.mobile.resource;

/**
 * Hands the chapters chosen in the resource selector to whoever opened it.
 */
public class ChapterSelectListenerHolder {
    private static final ChapterSelectListenerHolder INSTANCE = new ChapterSelectListenerHolder();

    /**
     * Only one listener is kept: setListener replaces any earlier one, and getListener returns
     * null until one is set.
     */
    private ChapterSelectListener listener;

    public static ChapterSelectListenerHolder getInstance() {
        return INSTANCE;
    }

    public ChapterSelectListener getListener() {
        return listener;
    }

    public void setListener(ChapterSelectListener listener) {
        this.listener = listener;
    }
}
