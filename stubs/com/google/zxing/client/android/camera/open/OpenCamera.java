package com.google.zxing.client.android.camera.open;

import android.hardware.Camera;

/**
 * Stand-in for zxing's Android camera classes (a device): an opened camera.
 */
public final class OpenCamera {
    private final int index;
    private final Camera camera;

    /**
     * zxing's OpenCamera also takes the camera's facing and orientation; this one does not.
     */
    public OpenCamera(int index, Camera camera) {
        this.index = index;
        this.camera = camera;
    }

    public Camera getCamera() {
        return camera;
    }
}
