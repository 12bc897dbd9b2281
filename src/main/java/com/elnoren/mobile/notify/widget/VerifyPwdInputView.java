/*
 * Six-box PIN display fed from outside by appendDigit and deleteDigit. It keeps the typed digits
 * in a StringBuilder, shows each new digit in its box, and half a second later a Handler message
 * replaces that digit with a dot. getInputText returns the digits typed so far, and clearInput
 * empties both the text and every box.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.util.DimenUtils;
import com.elnoren.mobile.R;

/**
 * 验证密码输入控件.
 */

public class VerifyPwdInputView extends LinearLayout {
    /**
     * Fixed box count; appendDigit refuses input beyond it, and the views array is sized from it.
     */
    public static final int PASSWORD_LENGTH = 6;
    private static final int MSG_REFRESH_DIGIT = 1;

    private StringBuilder input = new StringBuilder();
    private TextView[] digitViews = new TextView[PASSWORD_LENGTH];
    /**
     * Masks one digit after a delay. Deleting a digit drops its pending message, and the length
     * check skips any other message for a slot that is empty.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_DIGIT && input.length() > msg.arg1) {
                digitViews[msg.arg1].setText("●");
            }
        }
    };

    public VerifyPwdInputView(Context context) {
        super(context);
        initViews();
    }

    public VerifyPwdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setBackgroundResource(R.drawable.border_verify_pwd_input_view);
        // 初始化子item -> TextView.
        LinearLayout.LayoutParams digitLP = new LayoutParams(0, DimenUtils.dp2px(getContext(), 47));
        digitLP.weight = 1;
        LayoutParams dividerLP = new LayoutParams(1, DimenUtils.dp2px(getContext(), 47));

        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            TextView digit = new TextView(getContext());
            digit.setGravity(Gravity.CENTER);
            digit.setTextSize(16);
            digit.setTextColor(0xFF333333);
            addView(digit, digitLP);
            digitViews[i] = digit;
            // 分割线.
            if (i < PASSWORD_LENGTH - 1) {
                View divider = new View(getContext());
                divider.setBackgroundColor(0xFFB3B3B3);
                addView(divider, dividerLP);
            }
        }
    }

    public String getInputText() {
        return input.toString();
    }

    public void clearInput() {
        input = new StringBuilder();
        // Removing every pending mask message keeps a slot from being masked after it was cleared
        // and typed into again.
        handler.removeMessages(MSG_REFRESH_DIGIT);
        for (TextView digit : digitViews) {
            digit.setText("");
        }
    }

    /**
     * 插入一个数字.
     */
    public void appendDigit(String number) {
        int index = input.length();
        if (index == PASSWORD_LENGTH) {
            return;
        }
        // Example: with 3 digits typed, the new digit goes to box 3, and a message with arg1 3 and
        // that box as obj is queued for 500ms later.
        input.append(number);
        digitViews[index].setText(number);
        // 一段时间后, 把密码变圆点.
        Message msg = new Message();
        msg.what = MSG_REFRESH_DIGIT;
        msg.arg1 = index;
        msg.obj = digitViews[index];
        handler.sendMessageDelayed(msg, 500);
    }

    public void deleteDigit() {
        int index = input.length();
        if (index == 0) {
            return;
        }
        digitViews[index - 1].setText("");
        // The slot's pending mask must not mask a digit typed into it again.
        handler.removeMessages(MSG_REFRESH_DIGIT, digitViews[index - 1]);
        input.deleteCharAt(input.length() - 1);
    }
}
