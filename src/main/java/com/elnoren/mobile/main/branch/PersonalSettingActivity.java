/*
 * Shows the logout button only when the account is not a guest. A tap clears all account state
 * through AccountManager and closes the screen without setting a result, so a caller waiting for
 * one gets RESULT_CANCELED.
 */
package com.elnoren.mobile.main.branch;

import android.os.Bundle;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.study.account.AccountManager;

/**
 * The app's settings: logging out.
 */
public class PersonalSettingActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_setting);
        View logout = findViewById(R.id.btnLogout);
        logout.setVisibility(AccountManager.getInstance().isGuest() ? View.GONE : View.VISIBLE);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountManager.getInstance().clearAllAccountState();
                finish();
            }
        });
    }
}
