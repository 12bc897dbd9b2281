/*
 * Wraps a MediaRecorder that records AMR narrowband audio from the microphone into a file, with at
 * most one recording held in a static instance. start releases any previous recording, prepares
 * and starts a new one, and publishes it only after start succeeds. release stops the recording
 * and clears the instance, so getInstance returns null between recordings.
 */
package com.elnoren.mobile.chat.manager;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 当前录音：状态（0 空闲，1 录音中，4 暂停）和它所属内容的 key。没有录音时 getInstance 为 null。
 */
public class VoiceRecordManager {
    public static final int STATE_IDLE = 0;
    public static final int STATE_RECORDING = 1;
    public static final int STATE_PAUSED = 4;
    private static VoiceRecordManager instance;
    private int state;
    private String pendingKey;
    private MediaRecorder recorder;
    private File file;

    public static VoiceRecordManager getInstance() {
        return instance;
    }

    /**
     * If prepare or start throws, the exception propagates and instance stays null, because the
     * release at the top has already cleared it.
     */
    public static synchronized VoiceRecordManager start(String contentKey, File file) throws IOException {
        release();
        VoiceRecordManager manager = new VoiceRecordManager();
        manager.pendingKey = contentKey;
        manager.file = file;
        manager.recorder = new MediaRecorder();
        manager.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        manager.recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        manager.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        manager.recorder.setOutputFile(file.getAbsolutePath());
        manager.recorder.prepare();
        manager.recorder.start();
        manager.state = STATE_RECORDING;
        instance = manager;
        return manager;
    }

    public int getState() {
        return state;
    }

    public String getPendingKey() {
        return pendingKey;
    }

    public File getFile() {
        return file;
    }

    public void stopRecording() {
        if (recorder != null) {
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid audio was captured;
                // the output file is then deleted since it holds nothing usable.
                recorder.stop();
            } catch (RuntimeException e) {
                file.delete();
            }
            recorder.release();
            recorder = null;
        }
        // The state goes back to idle whether or not a recorder was active.
        state = STATE_IDLE;
    }

    /**
     * Synchronized on the same class lock as start, so a release cannot interleave with a start.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.stopRecording();
            instance = null;
        }
    }
}
