/*
 * Opens the account manager's screens: the app's own login page, and web addresses handed over for
 * viewing. Every request becomes an Intent that open() starts from the application context inside
 * a task given to TaskRunner. Both handleUrl and openCertificationUrl build the same view Intent
 * from the address.
 */
package com.elnoren.mobile.account;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elnoren.study.account.AccountUi;
import com.elnoren.util.Task;
import com.elnoren.util.TaskRunner;

/**
 * The app's screens for the account manager: its own login screen, and module pages opened by
 * the browser.
 */
public class AppAccountUi implements AccountUi {
    private final Context context;

    public AppAccountUi(Context context) {
        // Holds the application context, so keeping this object does not keep an Activity alive.
        this.context = context.getApplicationContext();
    }

    @Override
    public void handleUrl(Context context, String url) {
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void startAuthentication() {
        // Authentication is the same as opening the login screen.
        startLoginActivity();
    }

    @Override
    public void startLoginActivity() {
        open(new Intent(context, LoginActivity.class));
    }

    @Override
    public void openCertificationUrl(String url) {
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private void open(final Intent intent) {
        // Without a screen for the address, nothing opens.
        TaskRunner.execute(new Task() {
            @Override
            public void run() throws Throwable {
                // A non-Activity context can only start an activity in a new task, so
                // FLAG_ACTIVITY_NEW_TASK is required here.
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }
}
