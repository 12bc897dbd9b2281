/*
 * A dialog laid out in code: a vertical column with a title, a message, an input field, and a row
 * with a negative and a positive button. All of these start hidden. Each setter fills one part and
 * makes it visible, so the dialog shows only what the caller set. A button click goes to the
 * caller's listener together with this dialog and the DialogInterface button constant. If no
 * listener was given, the click closes the dialog.
 */
package com.elnoren.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示框：标题、消息、可选的输入框和两个按钮。
 */
public class MessageDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final EditText editText;
    private final TextView positiveButton;
    private final TextView negativeButton;

    public MessageDialog(Context context) {
        super(context);
        // This must come before setContentView, because the window rejects feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels, truncated: at density 1.33 it is 21.28, which becomes 21.
        int pad = (int) (context.getResources().getDisplayMetrics().density * 16);
        root.setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        messageView = new TextView(context);
        editText = new EditText(context);
        LinearLayout buttons = new LinearLayout(context);
        negativeButton = new TextView(context);
        positiveButton = new TextView(context);
        negativeButton.setPadding(pad, pad, pad, pad);
        positiveButton.setPadding(pad, pad, pad, pad);
        // LinearLayout defaults to horizontal, so the negative button comes first and sits left of
        // the positive one in a left-to-right layout.
        buttons.addView(negativeButton);
        buttons.addView(positiveButton);
        root.addView(titleView);
        root.addView(messageView);
        root.addView(editText);
        root.addView(buttons);
        // A part that is never set stays GONE and takes no space.
        titleView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        editText.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);
        setContentView(root);
    }

    public MessageDialog setTitleRes(int resId) {
        titleView.setText(resId);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public MessageDialog setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        return this;
    }

    public MessageDialog setInputText(String text) {
        editText.setText(text);
        editText.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * This reads the field even when setInputText was never called and the field is hidden.
     */
    public String getInputText() {
        return editText.getText().toString();
    }

    public EditText getEditText() {
        return editText;
    }

    public TextView getPositiveButton() {
        return positiveButton;
    }

    public MessageDialog setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
        return setPositiveButton(getContext().getString(textRes), listener);
    }

    public MessageDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        bind(positiveButton, text, listener, DialogInterface.BUTTON_POSITIVE);
        return this;
    }

    public MessageDialog setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
        return setNegativeButton(getContext().getString(textRes), listener);
    }

    public MessageDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        bind(negativeButton, text, listener, DialogInterface.BUTTON_NEGATIVE);
        return this;
    }

    /**
     * One flag controls both cancelling with the back key and cancelling on a touch outside.
     */
    public void setDismissible(boolean dismissible) {
        setCancelable(dismissible);
        setCanceledOnTouchOutside(dismissible);
    }

    private void bind(TextView button, String text, final DialogInterface.OnClickListener listener, final int which) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener takes over the click entirely and must dismiss the dialog itself if
                // the dialog should close; only the no-listener case dismisses automatically.
                if (listener != null) {
                    listener.onClick(MessageDialog.this, which);
                } else {
                    dismiss();
                }
            }
        });
    }
}
