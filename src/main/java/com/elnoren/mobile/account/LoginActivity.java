/*
 * Login screen that sends the account and password to the AccountManager singleton. The listener
 * either closes the screen on success or shows the returned message under the fields.
 */
package com.elnoren.mobile.account;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginListener;

/**
 * Logs in with account and password; the server's message shows when it refuses them.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText accountView;
    private EditText passwordView;
    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        accountView = findViewById(R.id.account);
        passwordView = findViewById(R.id.password);
        messageView = findViewById(R.id.message);
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // Clears the message from any earlier failed attempt before the new attempt starts.
        messageView.setText(null);
        // Only the account is trimmed; the password goes as typed, spaces included.
        AccountManager.getInstance().login(this, accountView.getText().toString().trim(),
                passwordView.getText().toString(), new LoginListener() {
                    @Override
                    public void onSuccess() {
                        // Closing the screen returns to whatever page opened the login.
                        finish();
                    }

                    @Override
                    public void onFailure(String message) {
                        // A null or empty message leaves the message view blank.
                        messageView.setText(message);
                    }
                });
    }
}
