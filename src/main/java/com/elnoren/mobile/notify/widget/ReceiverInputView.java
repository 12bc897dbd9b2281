/*
 * An autocomplete field that suggests after one typed character, shows a receiver hint, is at
 * least 200 pixels wide and has no background drawable.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.widget.AutoCompleteTextView;

/**
 * The text input at the end of the receiver field; suggests contacts as one types.
 */
public class ReceiverInputView extends AutoCompleteTextView {
    public ReceiverInputView(Context context) {
        super(context);
        setThreshold(1);
        setHint("接收人");
        setMinWidth(200);
        setBackground(null);
    }
}
