/*
 * Starts and stops a voice live around one floating RecordingBallView. start tags the
 * IClassLogManager logs with the live id and saves a type entry for the course. It then adds the
 * ball to the window manager at the right edge, not focusable, and begins recording. stop ends
 * recording, removes the ball and clears the singleton, so the next getInstance binds to the
 * context it is given. A second start while a ball exists does nothing.
 */
package com.elnoren.mobile.live.voicelive;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.elnoren.mobile.fanya.IClassLogManager;

/**
 * Runs the teacher's voice live: a floating recording ball over the screen that pushes the
 * microphone, recording the live's logs as a micro-course batch (the live id).
 */
public class VoiceLiveManager {
    /**
     * Created lazily under the class lock; stop resets it to null under the same lock.
     */
    private static VoiceLiveManager instance;

    private final Context context;
    private RecordingBallView ball;

    private VoiceLiveManager(Context context) {
        this.context = context;
    }

    /**
     * The ball lives in the window of the activity that started the live, which also opens the
     * listener screen on a tap.
     */
    public static synchronized VoiceLiveManager getInstance(Context context) {
        // The context counts only on the first call; later calls ignore theirs and return the
        // existing manager until stop clears it.
        if (instance == null) {
            instance = new VoiceLiveManager(context);
        }
        return instance;
    }

    public void start(VoiceParams params) {
        if (ball != null) {
            return;
        }
        IClassLogManager logs = IClassLogManager.getInstance();
        // The unique id is set before the first log of this live is saved.
        logs.setUniqueId(params.getLiveId());
        logs.saveLog(context, IClassLogManager.buildTypeJson(params.getCourseId()));
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        ball = new RecordingBallView(context);
        // The ball gets the same LayoutParams instance that is added to the window with it.
        ball.setWindowParams(layoutParams);
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(ball, layoutParams);
        ball.startRecording(params);
    }

    /**
     * Ends the push and takes the ball away; the next live gets a new manager for its screen.
     */
    public void stop() {
        if (ball != null) {
            ball.stopRecording();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(ball);
            ball = null;
        }
        // instance is cleared even when no ball exists, so stop also discards a manager that never
        // started.
        synchronized (VoiceLiveManager.class) {
            instance = null;
        }
    }
}
