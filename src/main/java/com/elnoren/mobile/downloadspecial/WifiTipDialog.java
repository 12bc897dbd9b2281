/*
 * A chaining dialog of the same shape: the message and two buttons are set through setters that
 * return this, and the caller then shows it.
 */
package com.elnoren.mobile.downloadspecial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 非 Wi-Fi 网络下的确认框。
 */
public class WifiTipDialog extends AlertDialog {
    public WifiTipDialog(Activity activity) {
        super(activity);
    }

    public WifiTipDialog setMessage(String message) {
        super.setMessage(message);
        return this;
    }

    /**
     * setButton replaces an earlier button of the same kind, so the last call wins. With a null
     * listener the button still dismisses the dialog on tap.
     */
    public WifiTipDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, text, listener);
        return this;
    }

    public WifiTipDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, text, listener);
        return this;
    }
}
