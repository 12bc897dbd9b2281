/*
 * Plays a voice live through the shared LivePlayer singleton, with params read under
 * RecordingBallView's key. The player is released first if it holds another source, then
 * initialised and prepared on the pull url. The mute button toggles both the local flag and the
 * player. The end button stops playback before offering SaveOptionsPopup. onDestroy always
 * releases the player.
 */
package com.elnoren.mobile.live.voicelive;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.IClassLogManager;

/**
 * The voice live screen, extra {@link RecordingBallView#PARAMS_KEY}: the live plays here, muted or not; ending it
 * offers to save the recording as a micro course.
 */
public class VoiceActivity extends AppCompatActivity {
    private VoiceParams params;
    private boolean muted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice);
        params = (VoiceParams) getIntent().getSerializableExtra(RecordingBallView.PARAMS_KEY);
        ((TextView) findViewById(R.id.tv_title)).setText(params.getStreamName());
        LivePlayer player = LivePlayer.getInstance();
        // Only a player on a different source is released. A player already on this pull url is
        // kept, though initPlayer and prepare are still called on it.
        if (!player.isSameSource(params.getPullUrl())) {
            player.release();
        }
        player.initPlayer(this, params.getPullUrl());
        player.prepare(params.getPullUrl());
        findViewById(R.id.btn_mute).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // muted starts false, so the first tap mutes and switches the label to the unmute
                // string.
                muted = !muted;
                LivePlayer.getInstance().setMuted(muted);
                ((TextView) v).setText(muted ? R.string.vl_unmute : R.string.vl_mute);
            }
        });
        findViewById(R.id.btn_end).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback stops here, whichever option is picked later; cancelling the popup
                // finishes without restarting it.
                LivePlayer.getInstance().stop();
                new SaveOptionsPopup(v, params, new SaveOptionsPopup.SaveOptionListener() {
                    @Override
                    public void onSaveToYunpan() {
                        finish();
                    }

                    @Override
                    public void onSaveToSuke() {
                        // This choice uploads the logs keyed by live id and course id but, unlike
                        // the other two options, does not finish the screen.
                        IClassLogManager.getInstance().uploadLogs(VoiceActivity.this, params.getLiveId(), params.getCourseId());
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }
                }).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        LivePlayer.getInstance().release();
        super.onDestroy();
    }
}
