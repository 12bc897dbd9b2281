package com.elnoren.mobile.login.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragmentActivity;
import com.elnoren.study.account.model.Account;

/**
 * An invite code that belongs to another unit: shows that unit ("unitInfo") and the code; the
 * user confirms (RESULT_OK) or goes back.
 */
public class ValidInvitationCodeActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_input);
        Account unit = (Account) getIntent().getSerializableExtra("unitInfo");
        ((TextView) findViewById(R.id.tv_title)).setText(unit != null ? unit.getSchoolname() : null);
        TextView codeView = findViewById(R.id.et_value);
        codeView.setText(getIntent().getStringExtra("inviteCode"));
        codeView.setEnabled(false);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
    }
}
