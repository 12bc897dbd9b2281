package com.elnoren.mobile.chat.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * The message screen of a large course; live cards shown in it mark courses not started yet.
 */
public class LargeCourseMessageActivity extends AppCompatActivity {
}
