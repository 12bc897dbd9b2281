// Stand-in for the KSYun media player (a device/renderer, not served). It plays nothing: preparing
// opens the stream's URL over HTTP and reports prepared, or error -1004 when the stream cannot be
// had; the listeners are called on the main thread, as the real player does.
package com.ksyun.media.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class KSYMediaPlayer implements IMediaPlayer {
    public enum KSYReloadMode { KSY_RELOAD_MODE_ACCURATE }

    public static class Builder {
        public Builder(Context context) {
        }

        public KSYMediaPlayer build() {
            return new KSYMediaPlayer();
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnPreparedListener preparedListener;
    private OnErrorListener errorListener;
    private String dataSource;

    /**
     * Dropped, as are the completion, info, size and seek listeners; the KSYun player calls them
     * during playback.
     */
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
    }

    public void setOnInfoListener(OnInfoListener l) {
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
    }

    public void setOnErrorListener(OnErrorListener l) {
        errorListener = l;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
    }

    public void setScreenOnWhilePlaying(boolean on) {
    }

    public void setBufferTimeMax(float seconds) {
    }

    public void setTimeout(int prepareTimeout, int readTimeout) {
    }

    public void setVolume(float left, float right) {
    }

    public void setVideoScalingMode(int mode) {
    }

    public void reset() {
        dataSource = null;
    }

    public void setDataSource(String path) throws IOException {
        dataSource = path;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void prepareAsync() {
        final String source = dataSource;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = open(source);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok && preparedListener != null) {
                            preparedListener.onPrepared(KSYMediaPlayer.this);
                        } else if (!ok && errorListener != null) {
                            errorListener.onError(KSYMediaPlayer.this, -1004, 0);
                        }
                    }
                });
            }
        }).start();
    }

    public void reload(String path, boolean flushBuffer, KSYReloadMode mode) {
        dataSource = path;
        prepareAsync();
    }

    /**
     * start, pause, stop and release do nothing: no stream is decoded or shown, unlike the KSYun
     * player.
     */
    public void start() {
    }


    public void pause() {
    }

    public void stop() {
    }

    public void release() {
    }

    private static boolean open(String source) {
        try {
            // java.net.URL has no rtmp handler, so an rtmp stream fails here with -1004, though
            // the KSYun player can play it.
            HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return connection.getResponseCode() == 200;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return false;
        }
    }
}
