/*
 * Shows a titled alert whose only button uses the platform OK text; the null listener means a tap
 * simply closes the dialog.
 */
package com.elnoren.core.util;

import android.app.AlertDialog;
import android.content.Context;

public class DialogUtil {

    /** A plain alert with one OK button. */
    public static void showAlert(Context context, int titleResId, int messageResId) {
        new AlertDialog.Builder(context)
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
