/*
 * Builds the live screen from intent extras. The params arrive as JSON under EXTRA_PARAMS and are
 * parsed with the shared Gson. The three text views are then filled and the shared player is
 * switched to that live. If parsing gives null, the activity ends at once. If the player throws a
 * LiveException, the activity ends after the texts have been set.
 */
package com.elnoren.mobile.live;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.fanzhou.common.GsonProvider;

/**
 * The live screen: the stream (or its replay) that it plays, its title and its anchor. The video
 * itself is the player SDK's, a renderer that is not part of this build.
 */
public class LivePlayActivity extends AppCompatActivity {
    static final String EXTRA_PARAMS = "liveParams";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_REPLAY = "replay";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // Gson returns null for a null or empty JSON string, so a missing extra reaches the finish
        // branch below.
        LiveParams params = GsonProvider.getGson().fromJson(getIntent().getStringExtra(EXTRA_PARAMS), LiveParams.class);
        if (params == null) {
            finish();
            // Without this return the views would be filled from a null params.
            return;
        }
        boolean replay = getIntent().getBooleanExtra(EXTRA_REPLAY, false);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        ((TextView) findViewById(R.id.tvTitle)).setText(title != null ? title : params.getLiveTitle());
        ((TextView) findViewById(R.id.tvContent)).setText("主播:" + (params.getUserName() == null ? "" : params.getUserName()));
        // In replay mode with a download url, the shown source is its m3u8 url. Otherwise the
        // stream name is shown, and this includes replay mode when downUrl is null.
        String source = replay && params.getDownUrl() != null ? params.getDownUrl().getM3u8Url() : params.getStreamName();
        ((TextView) findViewById(R.id.tvExtra)).setText((replay ? "直播回看 " : "正在直播 ") + source);
        try {
            LiveManager.getInstance().getPlayer().switchLive(params, title);
        } catch (LiveException e) {
            finish();
        }
    }
}
