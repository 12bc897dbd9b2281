/*
 * An AlertDialog whose message and two button setters return the dialog for chaining; AlertDialog
 * does not show a button that was never set.
 */
package com.elnoren.core.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message with an OK and, when given, a cancel button; the setters chain.
 */
public class TipDialog extends AlertDialog {

    public TipDialog(Context context) {
        super(context);
    }

    public TipDialog setMessage(String message) {
        super.setMessage(message);
        return this;
    }

    public TipDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, text, listener);
        return this;
    }

    public TipDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, text, listener);
        return this;
    }
}
