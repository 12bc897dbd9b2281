/*
 * A login form titled with the school name from "unitInfo". Each tap builds a LoginListener and
 * logs in with the trimmed account and the untrimmed password. It calls loginFanya when
 * accountType is 2 and login otherwise. On success the activity's own launch intent is returned as
 * the result data, so every extra it was started with goes back to the caller. On failure the
 * message view shows the text and the form stays open.
 */
package com.elnoren.mobile.login.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragmentActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginListener;
import com.elnoren.study.account.model.Account;

/**
 * An invite code that belongs to another unit: shows that unit ("unitInfo") and logs in with that
 * unit's account ("accountType" 2 a fanya account, else a library one); once logged in it ends with
 * RESULT_OK and its intent, which carries "inviteCode". A refused log-in shows the server's
 * message.
 */
public class ValidInvitationCodeActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // unitInfo may be absent, and the title is then null.
        Account unit = (Account) getIntent().getSerializableExtra("unitInfo");
        setTitle(unit != null ? unit.getSchoolname() : null);
        final EditText accountView = findViewById(R.id.account);
        final EditText passwordView = findViewById(R.id.password);
        final TextView messageView = findViewById(R.id.message);
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginListener listener = new LoginListener() {
                    @Override
                    public void onSuccess() {
                        // The launch intent is passed back as it is, extras included.
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }

                    @Override
                    public void onFailure(String message) {
                        messageView.setText(message);
                    }
                };
                String account = accountView.getText().toString().trim();
                // The password is not trimmed, so leading or trailing spaces stay part of it.
                String password = passwordView.getText().toString();
                // A missing accountType defaults to 0, which takes the library login.
                if (getIntent().getIntExtra("accountType", 0) == 2) {
                    AccountManager.getInstance().loginFanya(ValidInvitationCodeActivity.this, account, password, listener);
                } else {
                    AccountManager.getInstance().login(ValidInvitationCodeActivity.this, account, password, listener);
                }
            }
        });
    }
}
