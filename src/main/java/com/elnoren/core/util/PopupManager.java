package com.elnoren.core.util;

import android.app.Dialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the dialogs that are showing, so they can be closed together.
 */
public class PopupManager {
    private static final PopupManager instance = new PopupManager();
    private final List<Dialog> dialogs = new ArrayList<>();

    public static PopupManager getInstance() {
        return instance;
    }

    public void add(final Dialog dialog) {
        dialogs.add(dialog);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dialogs.remove(dialog);
            }
        });
    }

    public void dismissAll() {
        for (Dialog dialog : new ArrayList<>(dialogs)) {
            dialog.dismiss();
        }
    }
}
