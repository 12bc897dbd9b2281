/*
 * Builds a plain-text send intent holding the app's share text and opens the system chooser,
 * titled with the share label, so the user picks the app that sends it.
 */
package com.elnoren.mobile.main.branch;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.R;

/**
 * Shares the app through the apps that take a text.
 */
public class ShareManager {
    private final Activity activity;

    public ShareManager(Activity activity) {
        this.activity = activity;
    }

    public void share() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.me_share_text));
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.me_share)));
    }
}
