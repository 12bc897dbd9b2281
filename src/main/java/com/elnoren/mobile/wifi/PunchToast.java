/*
 * Shows a long, top-centred toast with a custom layout that carries the quick punch success
 * message. makeToast inflates the view and sets defaults, which showSuccessToast then overrides.
 */
package com.elnoren.mobile.wifi;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.R;

/**
 * 自定义toast
 */
public class PunchToast {
    
    /**
     * 成功提示
     */
    public static void showSuccessToast(Context context) {
        // The application context is used throughout, so the toast never references the caller's
        // activity.
        Toast toast = makeToast(
                context.getApplicationContext(), context.getApplicationContext().getResources().getString(R.string.quick_punch_success));
        // Overrides makeToast's plain TOP gravity and short duration while keeping the y offset of
        // 100.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
    
    private static Toast makeToast(Context context, String msg) {
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.TOP, 0, 100);
        // Inflated with a null root, so the root's layout params from the layout file are not
        // applied; the layout must contain messageTv.
        View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.quick_punch_toast_view, null);
        TextView messageTv = view.findViewById(R.id.messageTv);
        messageTv.setText(msg);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        return toast;
    }
    
}
