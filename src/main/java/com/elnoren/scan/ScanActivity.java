/*
 * Drives barcode scanning. onResume opens the camera and asks for one preview frame, which the
 * main-thread handler receives. onPreviewFrame lets the finder analyse the frame and tries to
 * decode it, then either returns the text or asks for the next frame 100 ms later. onPause removes
 * queued frames and closes the camera. The cameraManager field also marks the live camera session,
 * and stale callbacks check against it.
 */
package com.elnoren.scan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.TextView;

import com.elnoren.scan.widget.FinderView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * The scan screen: the camera preview under the finder, each preview frame read for a code; the
 * first code read ends the screen with RESULT_OK and its text as the extra "result". With the
 * option "enabled" a tap toggles the flash button, a double tap and a pinch zoom.
 */
public class ScanActivity extends AppCompatActivity implements OnZoomChangedListener {
    public static final String EXTRA_RESULT = "result";
    private static final int MSG_FRAME = 1;
    /**
     * The pause between decode attempts, which caps requests at about ten per second.
     */
    private static final long FRAME_INTERVAL_MS = 100;

    private FinderView finderView;
    private TextView zoomView;
    private CameraManager cameraManager;
    private final MultiFormatReader reader = new MultiFormatReader();
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    /**
     * Bound to the main looper, so decoding runs on the UI thread; frames that arrive with no open
     * camera are dropped.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_FRAME && cameraManager != null) {
                onPreviewFrame((byte[]) msg.obj, msg.arg1, msg.arg2);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        finderView = findViewById(R.id.finder_view);
        zoomView = findViewById(R.id.tv_zoom);
        finderView.setOnZoomChangedListener(this);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, ScanFormats.getDecodeFormats());
        // Limiting the reader to the listed formats leaves all other formats out of decoding.
        reader.setHints(hints);
        // Without options, or with enabled false, no touch listener is set and the gestures do
        // nothing.
        ScanOptions options = (ScanOptions) getIntent().getSerializableExtra("options");
        if (options != null && options.isEnabled()) {
            gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return finderView.toggleFlashOnTap(e);
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return finderView.onDoubleTap(e);
                }
            });
            scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    return finderView.onScale(detector);
                }
            });
            finderView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Both detectors see every event, and returning true keeps the touches for the
                    // finder.
                    scaleDetector.onTouchEvent(event);
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh manager on each resume, since onPause closes and drops the old one.
        cameraManager = new CameraManager(this);
        try {
            cameraManager.openDriver();
        } catch (Exception e) {
            // On failure the field stays null, so no frame is requested and the error text is
            // shown.
            cameraManager = null;
            ((TextView) findViewById(R.id.tv_camera_error)).setText(R.string.cscan_camera_error);
            return;
        }
        finderView.setCameraManager(cameraManager);
        cameraManager.requestPreviewFrame(handler, MSG_FRAME);
    }

    @Override
    protected void onPause() {
        // Removes frames already queued; delayed frame requests are dropped by their own check.
        handler.removeMessages(MSG_FRAME);
        if (cameraManager != null) {
            cameraManager.closeDriver();
            cameraManager = null;
        }
        finderView.setCameraManager(null);
        super.onPause();
    }

    private void onPreviewFrame(byte[] data, int width, int height) {
        finderView.analyzeFrame(data, width, height);
        Result result = null;
        try {
            // The whole frame is read, uncropped and not mirrored.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            // no code in this frame
        } finally {
            // Clears the reader's state so each frame decodes on its own.
            reader.reset();
        }
        if (result != null) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, result.getText()));
            finish();
        } else {
            // Captures the current session; if onPause or a new onResume changes the field within
            // the 100 ms, the delayed request is skipped.
            final CameraManager manager = cameraManager;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (manager == cameraManager && manager != null) {
                        manager.requestPreviewFrame(handler, MSG_FRAME);
                    }
                }
            }, FRAME_INTERVAL_MS);
        }
    }

    @Override
    public void onZoomChanged(int zoom, int maxZoom) {
        // Integer percent of the maximum: zoom 1 of 3 shows "33%", and a maximum of 0 clears the
        // text.
        zoomView.setText(maxZoom > 0 ? zoom * 100 / maxZoom + "%" : null);
    }
}
