package com.elnoren.mobile.chat.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.SwipeBackActivity;

/**
 * A conversation, titled with its peer's name.
 */
public class ChattingActivity extends SwipeBackActivity {
    public static final String EXTRA_CHAT_ID = "chatId";
    public static final String EXTRA_TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
    }
}
