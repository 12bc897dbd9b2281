/*
 * Passes a notification tap on to ReminderManager.open and finishes at once, showing no screen of
 * its own.
 */
package com.elnoren.reminder.ui;

import android.app.Activity;
import android.os.Bundle;

import com.elnoren.reminder.util.ReminderManager;

/**
 * Opens what a tapped reminder points at, then leaves.
 */
public class ReminderOpenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, which no stored reminder has, so nothing opens.
        long id = getIntent().getLongExtra(ReminderReceiver.EXTRA_ID, 0);
        ReminderManager.open(this, ReminderManager.getRemind(this, id));
        finish();
    }
}
