// Stand-in for the KSYun streamer (a device: microphone, camera and encoder, not served). It
// captures nothing: starting a stream posts to the push URL over HTTP and reports info 0 (push
// started), or error -1010 (push failed) when the server refuses; stopping posts to it again
// with stop=1. Settings are taken and ignored. Listeners are called on the main thread.
package com.ksyun.media.streamer.kit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ksyun.media.streamer.logstats.StatsLogReport;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class KSYStreamer {
    public interface OnInfoListener {
        void onInfo(int what, int msg1, int msg2);
    }

    public interface OnErrorListener {
        void onError(int what, int msg1, int msg2);
    }

    /** The image filter manager and GL renderer of the real kit; there is no video here. */
    public static class ImgTexFilterMgt {
        public void setFilter(GLRender render, int filter) {
        }
    }

    public static class GLRender {
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ImgTexFilterMgt filterMgt = new ImgTexFilterMgt();
    private final GLRender glRender = new GLRender();
    private OnInfoListener infoListener;
    private OnErrorListener errorListener;
    private String url;

    public KSYStreamer(Context context) {
    }

    public void setPreviewResolution(int width, int height) {
    }

    public void setTargetResolution(int width, int height) {
    }

    public void setPreviewFps(float fps) {
    }

    public void setTargetFps(float fps) {
    }

    public void setVideoKBitrate(int initial, int max, int min) {
    }

    public ImgTexFilterMgt getImgTexFilterMgt() {
        return filterMgt;
    }

    public GLRender getGLRender() {
        return glRender;
    }

    public void setAudioSampleRate(int rate) {
    }

    public void setAudioKBitrate(int kbps) {
    }

    public void setFrontCameraMirror(boolean mirror) {
    }

    public void setEncodeMethod(int method) {
    }

    public void setEnableStreamStatModule(boolean enable) {
    }

    public void setAudioEncodeProfile(int profile) {
    }

    public void setAudioOnly(boolean audioOnly) {
    }

    /**
     * Does nothing, as no camera is opened; the KSYun kit stops its camera preview here.
     */
    public void stopCameraPreview() {
    }

    public void setOnInfoListener(OnInfoListener l) {
        infoListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        errorListener = l;
    }

    public void setOnLogEventListener(StatsLogReport.OnLogEventListener l) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void startStream() {
        final String target = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = post(target, "stop=0");
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok && infoListener != null) {
                            infoListener.onInfo(0, 0, 0);
                        } else if (!ok && errorListener != null) {
                            errorListener.onError(-1010, 0, 0);
                        }
                    }
                });
            }
        }).start();
    }

    public void stopStream() {
        final String target = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(target, "stop=1");
            }
        }).start();
    }

    /** The real kit frees its capture, encoder and renderer here; this one only drops its listeners. */
    public void release() {
        infoListener = null;
        errorListener = null;
    }

    private static boolean post(String target, String body) {
        try {
            // java.net.URL has no rtmp handler, so an rtmp push URL throws here and startStream
            // reports -1010, while the KSYun kit pushes over RTMP.
            HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            return connection.getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }
}
