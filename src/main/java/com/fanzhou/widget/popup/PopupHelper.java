/*
 * Shows a popup as a drop-down under its anchor, but only while the activity is neither null nor
 * finishing and the popup is not already showing, so a second call while it is up does nothing.
 */
package com.fanzhou.widget.popup;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Shows a popup below its anchor unless the activity is going away.
 */
public class PopupHelper {
    private PopupHelper() {
    }

    public static void show(Activity activity, View anchor, PopupWindow popupWindow) {
        if (activity != null && !activity.isFinishing() && !popupWindow.isShowing()) {
            popupWindow.showAsDropDown(anchor);
        }
    }
}
