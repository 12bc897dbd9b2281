/*
 * Wraps one shared KSYMediaPlayer for live playback, reached through getInstance. Callers call
 * initPlayer to build and configure the player, which registers this object for all of its
 * callbacks. They then call prepare with a URL; preparation is asynchronous, and onPrepared starts
 * playback by itself. Errors and one info event reload the current source instead of stopping.
 * release drops the player, so the next initPlayer builds a fresh one.
 */
package com.elnoren.mobile.live.voicelive;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;

public class LivePlayer implements IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnSeekCompleteListener,
        IMediaPlayer.OnVideoSizeChangedListener {

    /**
     * Null until initPlayer runs and again after release; every control method checks it, so calls
     * made outside that window do nothing.
     */
    private KSYMediaPlayer player;
    /**
     * Set only by initPlayer; prepare does not change it, so isSameSource compares against the
     * last value passed to initPlayer.
     */
    private String dataSource;

	/**
	 * Holder idiom: the instance is created the first time getInstance touches Holder, under the
	 * JVM's class-initialization guarantee.
	 */
	private static class Holder {
    	private static final LivePlayer INSTANCE = new LivePlayer();
	}

	public static LivePlayer getInstance() {
	    return Holder.INSTANCE;
    }

    private LivePlayer() {

    }

    /**
     * The source is stored on every call, but the player and its settings are built only when none
     * exists. Repeated calls reuse the first configuration and do not start playback. The player
     * is given the application context rather than the caller's context.
     */
    public void initPlayer(Context context, String dataSource) {
        this.dataSource = dataSource;
        if (null == player) {
            player = new KSYMediaPlayer.Builder(context.getApplicationContext()).build();
            player.setOnBufferingUpdateListener(this);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnInfoListener(this);
            player.setOnVideoSizeChangedListener(this);
            player.setOnErrorListener(this);
            player.setOnSeekCompleteListener(this);
            player.setScreenOnWhilePlaying(true);
            player.setBufferTimeMax(3.0f);
            player.setTimeout(20, 30);
        }
    }

    /**
     * Empty or null sources are ignored. reset clears any previous source so the same player can
     * switch streams, and the result arrives later in onPrepared or onError. Exceptions from
     * setDataSource are printed and swallowed, which leaves the player reset.
     */
    public void prepare(String dataSource) {
        if (TextUtils.isEmpty(dataSource)) {
            return;
        }
        try {
            if (player != null) {
                player.reset();
                player.setDataSource(dataSource);
                player.prepareAsync();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start() {
        if (player != null) {
            player.start();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Null matches null, and a stored source is compared with equals, so a null argument against a
     * stored one gives false. Example: stored "a" with argument "a" gives true; stored null with
     * argument "a" gives false.
     */
    public boolean isSameSource(String dataSource) {
        boolean result;
        if (this.dataSource == null && dataSource == null) {
            result = true;
        } else if (this.dataSource != null) {
            result = this.dataSource.equals(dataSource);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * true sets both channels to 0 and false restores full volume 1.0; playback itself is not
     * paused.
     */
    public void setMuted(boolean enable) {
        if (player != null) {
            player.setVolume(enable ? 0 : 1.0f, enable ? 0 : 1.0f);
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {

        switch (what) {
            case -1004:
                Log.e("live_tag", "网络连接超时" + what + ",extra:" + extra);
                break;
            case 1:
                Log.e("live_tag", "OnErrorListener, Error Unknown:" + what + ",extra:" + extra);
                break;
            default:
                Log.e("live_tag","OnErrorListener, Error:" + what + ",extra:" + extra);
        }
        // After logging, the error is handled by reloading the player's current source in accurate
        // mode rather than by releasing the player.
        if (player != null) {
            player.reload(player.getDataSource(), false, KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
        }
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        switch (what) {
            case 701:
                Log.d("live_tag", "Buffering Start.");
                break;
            case 702:
                Log.d("live_tag","Buffering End.");
                break;
            case 3:
            case 10002:
                break;

            case 40020:
                Log.d("live_tag", "reload video");
                // Handled the same way as onError: the current source is reloaded in accurate
                // mode.
                if (player != null) {
                    player.reload(player.getDataSource(), false, KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
                }
                break;

            case 50001:
                Log.d("live_tag", "Succeed to reload video.");
                return false;
        }
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        Log.d("live_tag", "onPrepared()");
        if (player != null) {
            // The scaling mode is applied here before start and again on each size change, so it
            // also holds for the new stream after every prepare.
            player.setVideoScalingMode(2);
            player.start();
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
                                   int sar_num, int sar_den) {
        Log.d("live_tag", "onVideoSizeChanged()");
        if (player != null) {
            player.setVideoScalingMode(2);
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        Log.e("live_tag", "onSeekComplete()");
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {

    }

    @Override
    public void onCompletion(IMediaPlayer mp) {

    }

}
