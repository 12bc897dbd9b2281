/*
 * One sync method both reads the setting (the bare url) and writes it (the url plus a findByPhone
 * value), then sets the switch from the answer. Each user toggle starts a write; while it runs the
 * switch is disabled. If the write fails, the switch falls back to the last saved value. Example:
 * saved is true and the user turns the switch off, so findByPhone=0 is sent; an answer with data 0
 * makes saved false, while a failed request shows a toast and turns the switch back on.
 */
package com.elnoren.mobile.main.ui;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.elnoren.mobile.NoteUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.task.DataLoaderTask;
import com.fanzhou.task.TaskCallbackAdapter;
import com.fanzhou.to.TData;
import com.fanzhou.util.ToastUtil;
import com.fanzhou.widget.Switch;

/**
 * The user's privacy: whether others may find the user by phone number. The setting is read from
 * and saved on the account server; the switch waits for each answer and then shows what the
 * server holds.
 */
public class PersonalPrivacySetActivity extends SwipeBackActivity {
    private Switch findByPhone;
    /**
     * Built once in onCreate from the uid of the account signed in at that moment.
     */
    private String url;
    /** What the server last said (on, as for a new account, until it has answered). */
    private boolean saved = true;

    private final CompoundButton.OnCheckedChangeListener onChanged = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The value is appended after "&" as an extra query parameter on url.
            sync(url + "&findByPhone=" + (isChecked ? 1 : 0));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_privacy);
        url = NoteUrls.getPrivacyUrl(AccountManager.getInstance().getAccount().getUid());
        findByPhone = findViewById(R.id.swFindByPhone);
        findByPhone.setOnCheckedChangeListener(onChanged);
        sync(url);
    }

    private void sync(String target) {
        // Disabled so a second toggle cannot start another request before this one answers.
        findByPhone.setEnabled(false);
        new DataLoaderTask<>(this, target, Integer.class, new TaskCallbackAdapter() {
            @Override
            @SuppressWarnings("unchecked")
            public void onPostExecute(Object result) {
                TData<Integer> answer = (TData<Integer>) result;
                // Only an answer with result 1 and data present updates saved; data 1 means on and
                // any other number means off.
                if (answer != null && answer.getResult() == 1 && answer.getData() != null) {
                    saved = answer.getData() == 1;
                } else {
                    ToastUtil.showToast(PersonalPrivacySetActivity.this, R.string.error_request_failed);
                }
                // The listener is taken off while the switch is set in code; otherwise setChecked
                // would fire onChanged and send the value back to the server in an endless loop.
                findByPhone.setOnCheckedChangeListener(null);
                findByPhone.setChecked(saved);
                findByPhone.setOnCheckedChangeListener(onChanged);
                findByPhone.setEnabled(true);
            }
        }).execute();
    }
}
