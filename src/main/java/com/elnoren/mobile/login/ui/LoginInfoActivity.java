/*
 * start builds an intent carrying the uid extra and launches it from the given activity. onCreate
 * reads that extra back into the uid text view, which stays empty when the extra is missing.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragmentActivity;

/**
 * A user's profile card, extra "uid".
 */
public class LoginInfoActivity extends AppCompatActivity {
    public static void start(Activity activity, String title, String uid) {
        Intent intent = new Intent(activity, LoginInfoActivity.class);
        intent.putExtra("uid", uid);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_info);
        ((TextView) findViewById(R.id.tv_uid)).setText(getIntent().getStringExtra("uid"));
    }
}
