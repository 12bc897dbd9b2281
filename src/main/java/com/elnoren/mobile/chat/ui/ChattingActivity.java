package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * A chat conversation, extra {@link #EXTRA_CHAT_ID}.
 */
public class ChattingActivity extends AppCompatActivity {
    public static final String EXTRA_CHAT_ID = "chatId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(EXTRA_CHAT_ID));
    }
}
