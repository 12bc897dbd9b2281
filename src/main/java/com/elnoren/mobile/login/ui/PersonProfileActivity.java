package com.elnoren.mobile.login.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.main.branch.ProfileLoader;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

/**
 * A user's profile: name, id and invite code. For the user's own profile ("canEdit") it offers to
 * log in with another account, which logs out and ends with {@link #RESULT_LOGIN_AGAIN}.
 */
public class PersonProfileActivity extends SwipeBackActivity {
    /**
     * Distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so callers can tell a request to log
     * in again apart from the usual results.
     */
    public static final int RESULT_LOGIN_AGAIN = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_profile);
        UserProfile profile = (UserProfile) getIntent().getSerializableExtra("qrcodeinfo");
        String uid = getIntent().getStringExtra("uid");
        Account account = AccountManager.getInstance().getAccount();
        // The profile name comes first. Without a profile, a uid equal to the account's gives
        // account.getName(), and any other uid gives null, shown as an empty name.
        String name = profile != null ? profile.getName()
                : uid != null && uid.equals(account.getUid()) ? account.getName() : null;
        ((TextView) findViewById(R.id.tvName)).setText(name);
        ((TextView) findViewById(R.id.tvUid)).setText(getString(R.string.me_uid, uid));
        // With a null profile this shows the format with an empty code until the loader answers.
        showInviteCode(profile);
        // Given no profile (the Me page had none yet, as right after a guest logged in), the
        // user's own one is loaded.
        if (profile == null && uid != null && uid.equals(account.getUid())) {
            // Only the invite code line is refreshed from the loaded profile; the name is not. A
            // failed load leaves the empty code in place.
            new ProfileLoader().load(this, getSupportLoaderManager(), new ProfileLoader.ProfileCallback() {
                @Override
                public void onProfileLoaded(UserProfile loaded) {
                    showInviteCode(loaded);
                }

                @Override
                public void onProfileFailed(String error) {
                }
            });
        }
        View switchAccount = findViewById(R.id.btnSwitchAccount);
        // Hidden unless canEdit is true; a missing extra defaults to false.
        switchAccount.setVisibility(getIntent().getBooleanExtra("canEdit", false) ? View.VISIBLE : View.GONE);
        switchAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Account state is cleared before the result is set and the screen closes.
                AccountManager.getInstance().clearAllAccountState();
                setResult(RESULT_LOGIN_AGAIN);
                finish();
            }
        });
    }

    /**
     * The code shows only when showQrcode is 1. A null profile or any other flag gives an empty
     * code in the same format string.
     */
    private void showInviteCode(UserProfile profile) {
        ((TextView) findViewById(R.id.tvInviteCode)).setText(getString(R.string.me_invite_code,
                profile == null || profile.getShowQrcode() != 1 ? "" : profile.getInviteCode()));
    }
}
