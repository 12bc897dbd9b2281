/*
 * Fills the title and hint from the intent. On OK it sends the invite code and the trimmed value
 * through InviteCodeRepository. The observer checks two layers. A successful response with result
 * 1 returns both values to the caller. A successful response with any other result shows data's
 * error message. An error is turned into text through ErrorMessages. A response that is neither
 * success nor error is ignored. After any failure the screen stays open for another try.
 */
package com.elnoren.mobile.login.ui;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragmentActivity;
import com.elnoren.mobile.study.home.InviteCodeRepository;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.network.ApiResponse;
import com.elnoren.util.ErrorMessages;
import com.elnoren.widget.CToast;

/**
 * Asks for the one field ("hint") that the invite code's unit needs, under "title", and posts it
 * to the portal; once accepted it ends with RESULT_OK and the value as the extra "value", beside
 * "inviteCode". Otherwise the server's message is shown.
 */
public class CompleteValueActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_input);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        final EditText valueView = findViewById(R.id.et_value);
        valueView.setHint(getIntent().getStringExtra("hint"));
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The invite code is read from the intent at tap time. The value is trimmed, so an
                // entry of only spaces is sent as an empty string.
                complete(getIntent().getStringExtra("inviteCode"), valueView.getText().toString().trim());
            }
        });
    }

    private void complete(final String inviteCode, final String value) {
        // Each tap registers a new observer. inviteCode and value are final, so the callback
        // returns exactly the pair that was sent.
        InviteCodeRepository.getInstance().observeCompleteValue(this, inviteCode, value, new Observer<ApiResponse<Data>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<Data> response) {
                if (response.isSuccess()) {
                    // Only result 1 is accepted; any other result shows the server's error text
                    // and keeps the screen.
                    if (response.data.getResult() == 1) {
                        Intent data = new Intent();
                        data.putExtra("inviteCode", inviteCode);
                        data.putExtra("value", value);
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        CToast.show(CompleteValueActivity.this, response.data.getErrorMsg());
                    }
                } else if (response.isError()) {
                    CToast.show(CompleteValueActivity.this, ErrorMessages.getMessage(CompleteValueActivity.this, response.error));
                }
            }
        });
    }
}
