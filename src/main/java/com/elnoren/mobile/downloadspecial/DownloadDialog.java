/*
 * An AlertDialog whose message and buttons are set through setters that return the dialog, so a
 * caller can configure it and show it in one chain.
 */
package com.elnoren.mobile.downloadspecial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Asks before a download. The setters chain.
 */
public class DownloadDialog extends AlertDialog {

    public DownloadDialog(Activity activity) {
        super(activity);
    }

    /**
     * Overloads AlertDialog's CharSequence setter for String just so it can return this type.
     */
    public DownloadDialog setMessage(String message) {
        super.setMessage(message);
        return this;
    }

    /**
     * Replaces any earlier positive button. After the listener runs, the dialog is dismissed, as
     * AlertDialog buttons do.
     */
    public DownloadDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, text, listener);
        return this;
    }

    public DownloadDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, text, listener);
        return this;
    }
}
