package com.elnoren.mobile.main.ui;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.util.PrefUtil;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.widget.Switch;

/**
 * The user's privacy: whether others may find the user by phone number.
 */
public class PersonalPrivacySetActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_privacy);
        final String key = "privacyFindByPhone_" + AccountManager.getInstance().getAccount().getUid();
        Switch findByPhone = findViewById(R.id.swFindByPhone);
        findByPhone.setChecked(PrefUtil.getInt(this, key, 1) == 1);
        findByPhone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefUtil.putInt(PersonalPrivacySetActivity.this, key, isChecked ? 1 : 0);
            }
        });
    }
}
