/*
 * Takes an invite code from the single input and checks it through InviteCodeManager. An accepted
 * code passes its home config to updateInviteCode before the screen finishes with RESULT_OK.
 * Server refusals show errorMsg, or msg when errorMsg is null. Transport errors go through
 * ErrorMessages. When mustBindHome is 1, back is ignored, so only a successful check leaves the
 * screen.
 */
package com.elnoren.mobile.login.ui;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragmentActivity;
import com.elnoren.mobile.study.home.InviteCodeManager;
import com.elnoren.mobile.study.home.InviteCodeResult;
import com.elnoren.network.ApiResponse;
import com.elnoren.util.ErrorMessages;
import com.elnoren.widget.CToast;

/**
 * Enter an invite code: the server checks it, an accepted code becomes the active one in the
 * cache and the screen ends with RESULT_OK; otherwise the server's message is shown. With
 * "mustBindHome" 1 the screen is left only with a code.
 */
public class InvitationCodeActivity extends BaseFragmentActivity {
    private EditText codeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_input);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.inviteCode_title);
        codeView = findViewById(R.id.et_value);
        codeView.setHint(R.string.invite_code_hint);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is trimmed; an empty string is still sent to the server.
                checkCode(codeView.getText().toString().trim());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Any value other than 1 allows back, including a missing extra, which defaults to 0.
        if (getIntent().getIntExtra("mustBindHome", 0) != 1) {
            super.onBackPressed();
        }
    }

    private void checkCode(String code) {
        InviteCodeManager.getInstance().observeInviteCodes(this, code, new Observer<ApiResponse<InviteCodeResult>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<InviteCodeResult> response) {
                if (response.isSuccess()) {
                    InviteCodeResult result = response.data;
                    // Result 1 and result 2 both count as accepted, but only with non-null data.
                    // For example, result 2 with null data goes to the message branch.
                    if ((result.getResult() == 1 || result.getResult() == 2) && result.getData() != null) {
                        // The accepted code's home config is handed to updateInviteCode before
                        // RESULT_OK is set.
                        InviteCodeManager.getInstance().updateInviteCode(InvitationCodeActivity.this, result.getData().getHomeConfig());
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // errorMsg wins over msg; when both are null the toast is given null.
                        CToast.show(InvitationCodeActivity.this, result.getErrorMsg() != null ? result.getErrorMsg() : result.getMsg());
                    }
                } else if (response.isError()) {
                    CToast.show(InvitationCodeActivity.this, ErrorMessages.getMessage(InvitationCodeActivity.this, response.error));
                }
            }
        });
    }
}
