/*
 * Shows only a fixed text saying a red packet must be paid first and cannot be sent; nothing is
 * sent from this screen.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 发红包。红包要先支付，支付服务这里没有（其替身答未支付），所以只说明不能发送。
 */
public class RedPaperActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("红包需先支付，支付未完成，不能发送");
        setContentView(text);
    }
}
