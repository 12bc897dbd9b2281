/*
 * Shows the installed version name and the invite code passed in the "args" bundle. It then
 * fetches the newest version on a plain background thread and posts a one-line verdict to
 * latestView on the main thread. Any failure in fetching or parsing shows the "unknown" text.
 */
package com.elnoren.mobile.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.elnoren.mobile.NoteUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.fanzhou.util.UserAgentHolder;

import org.json.JSONObject;

/**
 * This version of the app, the newest one out and what it brings, and the user's invite code
 * (extra "args": {"myInviteCode"}) to hand on with the app.
 */
public class VersionUpgradActivity extends SwipeBackActivity {
    private TextView latestView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_upgrad);
        ((TextView) findViewById(R.id.tvVersion)).setText(getString(R.string.me_version_current, versionName()));
        Bundle args = getIntent().getBundleExtra("args");
        // A missing bundle or key shows an empty code rather than "null".
        String inviteCode = args == null ? null : args.getString("myInviteCode");
        ((TextView) findViewById(R.id.tvInviteCode)).setText(getString(R.string.me_invite_code,
                inviteCode == null ? "" : inviteCode));
        latestView = findViewById(R.id.tvLatest);
        loadLatest();
    }

    private void loadLatest() {
        final Handler main = new Handler(Looper.getMainLooper());
        // The fetch blocks, so it runs on a new thread, and the text is posted back because views
        // may only change on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text;
                try {
                    // The reply needs an object "msg" holding a string "version"; getJSONObject
                    // and getString throw when either is missing, which ends in the catch, while a
                    // missing "info" only shows as empty.
                    JSONObject msg = new JSONObject(UserAgentHolder.getString(NoteUrls.getLatestVersionUrl())).getJSONObject("msg");
                    // A plain string compare, so any difference, older or newer, shows the
                    // server's version and info.
                    text = msg.getString("version").equals(versionName())
                            ? getString(R.string.me_version_newest)
                            : getString(R.string.me_version_latest, msg.getString("version"), msg.optString("info"));
                } catch (Exception e) {
                    text = getString(R.string.me_version_unknown);
                }
                final String shown = text;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        latestView.setText(shown);
                    }
                });
            }
        }).start();
    }

    private String versionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package only fails in theory; an empty name is used then.
            return "";
        }
    }
}
