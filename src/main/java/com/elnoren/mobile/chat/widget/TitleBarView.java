/*
 * Builds a horizontal title bar in code, with no layout file. From left to right it holds a back
 * button, a slot for extra left views, a centred title that takes all spare width, a slot for
 * extra right views, and then a check box and two text buttons that start hidden. Screens reach
 * the children through the public fields to set text, listeners and visibility.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.util.DimenUtils;

/**
 * A screen's title bar: back button, title, and two right buttons (hidden until a screen shows
 * them), a right check box and slots for extra views.
 */
public class TitleBarView extends LinearLayout {
    public Button btnLeft;
    public TextView tvTitle;
    public Button btnRight;
    public Button btnRight2;
    public CheckBox rightCheckBox;
    public LinearLayout extraLeftView;
    public LinearLayout extraRightView;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(DimenUtils.dp2px(context, 48));
        setBackgroundColor(0xFFF7F7F7);
        btnLeft = button(context, "返回");
        addView(btnLeft);
        extraLeftView = new LinearLayout(context);
        addView(extraLeftView);
        tvTitle = new TextView(context);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextSize(18);
        tvTitle.setTextColor(0xFF333333);
        // Width 0 with weight 1 makes the title take whatever width the other children leave, so
        // it stays between the left and right groups.
        addView(tvTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        extraRightView = new LinearLayout(context);
        addView(extraRightView);
        rightCheckBox = new CheckBox(context);
        // GONE rather than INVISIBLE, so the hidden right controls take no room until a screen
        // shows them.
        rightCheckBox.setVisibility(GONE);
        addView(rightCheckBox);
        btnRight = button(context, null);
        btnRight.setVisibility(GONE);
        addView(btnRight);
        btnRight2 = button(context, null);
        btnRight2.setVisibility(GONE);
        addView(btnRight2);
    }

    private static Button button(Context context, String text) {
        // Passes borderlessButtonStyle as the default style attribute, so these buttons draw
        // without the standard button background.
        Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
        button.setText(text);
        button.setTextColor(0xFF0099FF);
        return button;
    }
}
