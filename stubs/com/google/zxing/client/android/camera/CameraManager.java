package com.google.zxing.client.android.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;

import com.google.zxing.client.android.camera.open.OpenCamera;

import java.io.IOException;

/**
 * Stand-in for zxing's Android camera classes (the camera is a device): its preview frames come
 * from the image file named by the system property {@code elnoren.camera.image}, as NV21 frames
 * (the image's luminance, no colour). The torch is a flag.
 */
public final class CameraManager {
    public static final String IMAGE_PROPERTY = "elnoren.camera.image";

    private final Context context;
    private OpenCamera camera;
    private boolean torchOn;
    private byte[] frame;
    private int frameWidth;
    private int frameHeight;

    public CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Unlike zxing's openDriver, it takes no SurfaceHolder and builds its one frame here from the
     * image file.
     */
    public synchronized void openDriver() throws IOException {
        if (camera == null) {
            camera = new OpenCamera(0, Camera.open());
        }
        String path = System.getProperty(IMAGE_PROPERTY);
        Bitmap image = path == null ? null : BitmapFactory.decodeFile(path);
        if (image == null) {
            throw new IOException("no camera image: " + path);
        }
        frameWidth = image.getWidth();
        frameHeight = image.getHeight();
        frame = new byte[frameWidth * frameHeight * 3 / 2];
        int[] pixels = new int[frameWidth * frameHeight];
        image.getPixels(pixels, 0, frameWidth, 0, 0, frameWidth, frameHeight);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            frame[i] = (byte) ((Color.red(c) * 77 + Color.green(c) * 150 + Color.blue(c) * 29) >> 8);
        }
        for (int i = pixels.length; i < frame.length; i++) {
            frame[i] = (byte) 128;
        }
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.getCamera().release();
            camera = null;
        }
        torchOn = false;
    }

    public synchronized OpenCamera getOpenCamera() {
        return camera;
    }

    public synchronized void setTorch(boolean newSetting) {
        torchOn = newSetting;
    }

    public synchronized boolean isTorchOn() {
        return torchOn;
    }

    /**
     * Sends the next preview frame to {@code handler} as message {@code message}: the NV21 bytes
     * as obj, the width as arg1 and the height as arg2.
     */
    public synchronized void requestPreviewFrame(Handler handler, int message) {
        // zxing delivers one camera frame later and only while previewing; this posts a copy of
        // the same still frame at once on every call.
        if (camera != null && frame != null) {
            handler.obtainMessage(message, frameWidth, frameHeight, frame.clone()).sendToTarget();
        }
    }
}
