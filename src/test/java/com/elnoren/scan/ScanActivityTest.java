/*
 * Tests the scan screen and QrCodeHelper using camera frames taken from an image file.
 * CameraManager.IMAGE_PROPERTY names the PNG to use, and tearDown clears it so that no test sees
 * another test's picture. GraphicsMode NATIVE makes bitmap drawing, PNG encoding and decoding work
 * on real pixels. The tests check that a drawn code is returned as the activity result, and that a
 * large photo still decodes while a blank or missing one gives null. They also check that the
 * flash button turns the torch off and that an error text appears when there is no camera.
 */
package com.elnoren.scan;

import static com.elnoren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.elnoren.scan.widget.FinderView;

import com.google.zxing.client.android.camera.CameraManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanActivityTest {
    /**
     * Every test code encodes this text, and results must match it exactly.
     */
    private static final String TEXT = "https://home.portal.example/home/unit?dwcode=100001";

    @After
    public void tearDown() {
        System.clearProperty(CameraManager.IMAGE_PROPERTY);
    }

    /**
     * PNG is lossless, so the quality value of 100 has no effect and the drawn pixels are read
     * back exactly.
     */
    private static File save(Bitmap bitmap, String name) throws Exception {
        File file = File.createTempFile(name, ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void scanningACodeTheCameraSeesReturnsItsText() throws Exception {
        // The camera looks at a QR code drawn by encodeQrCode, on a wider white sheet.
        Bitmap code = QrCodeHelper.encodeQrCode(TEXT, 300);
        // The 300 px code is drawn at (90, 170), which centres it on the 480x640 sheet: 90 + 300 +
        // 90 = 480 and 170 + 300 + 170 = 640.
        Bitmap sheet = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sheet);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(code, 90, 170, null);
        // The property has to be set before the activity is built, so the camera uses this sheet.
        System.setProperty(CameraManager.IMAGE_PROPERTY, save(sheet, "camera").getPath());

        // Scanning is turned on through the ScanOptions extra named options.
        Intent intent = new Intent().putExtra("options", new ScanOptions.Builder().setEnabled(true).build());
        final Activity scan = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        // The activity finishes by itself once it has read the code. The result carries the text
        // under EXTRA_RESULT.
        waitFor(scan::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals(TEXT, shadowOf(scan).getResultIntent().getStringExtra(ScanActivity.EXTRA_RESULT));
    }

    @Test
    public void aLargePhotoIsSampledDownAndStillReadWhileAPlainOneGivesNothing() throws Exception {
        // 2400 px on its long edge: read at half size.
        File photo = save(QrCodeHelper.encodeQrCode(TEXT, 2400), "photo");
        // The result's getText is the encoded string, unchanged by the downsampling.
        assertEquals(TEXT, QrCodeHelper.decodeQrFromPath(photo.getPath()).getText());

        Bitmap blank = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // A plain white bitmap holds no code, so decoding returns null.
        assertNull(QrCodeHelper.decodeQrFromBitmap(blank));
        // A path with no file behind it also returns null.
        assertNull(QrCodeHelper.decodeQrFromPath(new File(photo.getParent(), "missing.png").getPath()));
    }

    @Test
    public void theFlashButtonTurnsTheTorchOffWhileItIsOn() throws Exception {
        Bitmap sheet = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        sheet.eraseColor(Color.WHITE);
        System.setProperty(CameraManager.IMAGE_PROPERTY, save(sheet, "camera").getPath());
        Intent intent = new Intent().putExtra("options", new ScanOptions.Builder().setEnabled(true).build());
        Activity scan = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        FinderView finder = scan.findViewById(R.id.finder_view);
        CameraManager camera = finder.getCameraManager();
        // The torch is turned on directly through the CameraManager that the finder view uses.
        camera.setTorch(true);
        // Layout and one draw come first, so that flashOnRect holds the drawn button's bounds.
        finder.layout(0, 0, 480, 800);
        finder.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        // flashOnRect is private and is read by reflection, so renaming that field breaks this
        // test.
        Field shown = FinderView.class.getDeclaredField("flashOnRect");
        shown.setAccessible(true);
        Rect button = (Rect) shown.get(finder);
        // An UP at the button's centre is handled, shown by the true return, and turns the torch
        // off.
        assertTrue(finder.toggleFlashOnTap(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, button.centerX(), button.centerY(), 0)));
        assertFalse(camera.isTorchOn());
    }

    @Test
    public void theScanScreenSaysSoWhenThereIsNoCamera() throws Exception {
        // IMAGE_PROPERTY is not set and no options are passed, so the activity stays open and
        // shows the camera error text.
        Activity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        assertTrue(!scan.isFinishing());
        assertEquals("无法打开相机", ((android.widget.TextView) scan.findViewById(R.id.tv_camera_error)).getText().toString());
    }
}
