/*
 * An AlertDialog for a message with a positive and a negative button given as text. The setters
 * return the dialog so they chain, and it can only be created with an Activity.
 */
package com.elnoren.core.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message with a confirm and a cancel button.
 */
public class SimpleDialog extends AlertDialog {

    public SimpleDialog(android.app.Activity context) {
        super(context);
    }

    public SimpleDialog setMessage(String message) {
        super.setMessage(message);
        return this;
    }

    public SimpleDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, text, listener);
        return this;
    }

    public SimpleDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, text, listener);
        return this;
    }
}
