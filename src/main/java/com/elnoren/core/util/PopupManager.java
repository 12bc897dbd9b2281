/*
 * Keeps one process-wide list of the popup windows and one of the dialogs that are on screen.
 * Popup windows are held through weak references, so a popup nothing else references can be
 * collected and drops out. Dialogs are held directly, and each one leaves the list when its decor
 * view detaches from the window.
 */
package com.elnoren.core.util;

import android.app.Dialog;
import android.view.View;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the popups that are shown, so that they can be closed together.
 */
public class PopupManager {
    private static final PopupManager INSTANCE = new PopupManager();

    private final List<WeakReference<PopupWindow>> popups = new ArrayList<>();
    private final List<Dialog> dialogs = new ArrayList<>();

    public static PopupManager getInstance() {
        return INSTANCE;
    }

    /**
     * Before adding, this drops cleared references and any earlier entry for the same popup, so a
     * popup registered twice is listed once.
     */
    public synchronized void register(PopupWindow popup) {
        for (Iterator<WeakReference<PopupWindow>> it = popups.iterator(); it.hasNext(); ) {
            PopupWindow shown = it.next().get();
            if (shown == null || shown == popup) {
                it.remove();
            }
        }
        popups.add(new WeakReference<>(popup));
    }

    public void register(final Dialog dialog) {
        dialogs.add(dialog);
        // The listener removes itself and the dialog when the dialog's view leaves the window, for
        // example on dismiss, so each registration fires once.
        dialog.getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                dialogs.remove(dialog);
            }
        });
    }
}
