/*
 * An AlertDialog whose message and button setters return the dialog itself, so a caller can set
 * everything and call show in one chain. Each resource-id overload looks the text up through the
 * dialog's context and passes it to the matching String setter.
 */
package com.elnoren.core.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's question dialog: a message with a negative and a positive button. The setters chain.
 */
public class CommonDialog extends AlertDialog {

    public CommonDialog(Context context) {
        super(context);
    }

    public CommonDialog setMessage(String message) {
        super.setMessage(message);
        return this;
    }

    public CommonDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        // Setting the negative button again replaces its earlier text and listener; AlertDialog
        // closes the dialog after the listener runs.
        setButton(BUTTON_NEGATIVE, text, listener);
        return this;
    }

    public CommonDialog setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(getContext().getString(textId), listener);
    }

    public CommonDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, text, listener);
        return this;
    }

    public CommonDialog setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(getContext().getString(textId), listener);
    }

    public CommonDialog setMessage(int messageId) {
        return setMessage(getContext().getString(messageId));
    }
}
