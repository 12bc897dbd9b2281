/*
 * Static helpers that show and hide the soft keyboard through InputMethodManager, taken from the
 * view's own context. The two public time fields are shared by the whole process.
 */
package com.elnoren.mobile.app;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows and hides the soft keyboard.
 */
public class SelectionTimes {
    /** When a list last grew or shrank (the keyboard opened or closed), in uptime ms. */
    public static long expandTime, shrinkTime;

    private SelectionTimes() {
    }

    public static void hideSoftInput(View view) {
        // Hides by the view's window token, so any view in the same window will do.
        inputMethodManager(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftInput(View view) {
        view.requestFocus();
        // The view asks for focus first, because the input method only attaches to a focused view;
        // SHOW_IMPLICIT lets the system decline.
        inputMethodManager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void focusAndShowInput(EditText editText) {
        editText.requestFocus();
        // Puts the caret after the last character before the keyboard appears.
        editText.setSelection(editText.getText().length());
        showSoftInput(editText);
    }

    private static InputMethodManager inputMethodManager(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
