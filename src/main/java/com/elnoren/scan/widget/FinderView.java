/*
 * Draws the scanning overlay over a camera preview: a dimmed mask outside a centered square frame,
 * corner marks, a moving scan line, a hint line below the frame and, when needed, a flash button
 * inside it. onDraw caches the frame and button rectangles on first use. Each time it draws the
 * frame, it keeps the animation going by posting a delayed partial redraw. The host feeds preview
 * bytes to analyzeFrame, which sets the low-light flag that decides whether the turn-on button
 * appears. Taps, double taps and pinches passed in by the host reach the camera through the
 * CameraManager given to setCameraManager, and zoom changes go to the listener.
 */
package com.elnoren.scan.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.elnoren.util.DensityUtils;
import com.elnoren.scan.OnZoomChangedListener;
import com.elnoren.scan.R;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.client.android.camera.open.OpenCamera;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial
 * transparency outside it, as well as the scan line animation.
 *
 */
@NBSInstrumented
public class FinderView extends View
{
    private static final String TAG = "FinderView";

    /**
     * Delay before each animation redraw that onDraw requests for itself.
     */
    private static final long INVALIDATE_DELAY_MS = 10L;
    /**
     * Extra pixels added on each side of the frame in the redraw region, which keeps the frame's
     * border stroke inside the repainted area.
     */
    private static final int INVALIDATE_PADDING = 6;
    private static final int CORNER_LENGTH_DP = 20;
    private static final int FRAME_SIZE_DP = 160;
    /**
     * Distance the scan line moves per drawn frame, in dp; it is converted through dp2px into
     * scanLineOffset.
     */
    private static final int SCAN_LINE_SPEED_DP = 2;

    private CameraManager cameraManager;

    private final Paint boxPaint;

    private Paint linePaint;

    private final int maskColor;
    private final int laserColor;

    private int scanLineOffset;
    /**
     * Keeps the scan line's position between draws. Its top starts at 0, which makes the first
     * draw place the line at the frame's top.
     */
    private Rect scanLineRect = new Rect();

    /**
     * Computed on the first draw with a non-empty canvas and then reused. The cached flash
     * rectangles are laid out from it as well.
     */
    private Rect framingRect;

    private Bitmap scanLineBitmap;

    private Paint textPaint;
    private String tipsText;
    private Rect tipsTextBounds;

    private String turnOnText;
    private String turnOffText;
    private Rect turnOnTextBounds;
    private Rect turnOffTextBounds;
    private Bitmap flashOffBitmap;
    private Bitmap flashOnBitmap;
    /**
     * These button and label rectangles stay null until first drawn and are then fixed.
     * toggleFlashOnTap treats null as a button that was never shown.
     */
    private Rect flashOnRect;
    private Rect flashOffRect;
    private Rect turnOnTextRect;
    private Rect turnOffTextRect;

    /**
     * A value of 0 means no frame has been seen yet; afterwards the field holds the time of the
     * last brightness check.
     */
    private long lastFrameTime;
    /**
     * Set by the throttled brightness check and read by onDraw and toggleFlashOnTap.
     */
    private boolean lowLight;
    /**
     * Reusable half-width, half-height grey buffer for isDarkFrame, reallocated only when the
     * frame size changes.
     */
    private int[] pixels;

    private OnZoomChangedListener zoomListener;

    /**
     * Loads the colors, paints and bitmaps once and measures the three strings, so onDraw can
     * center them from the stored bounds without measuring again.
     */
    public FinderView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);

        Resources resources = getResources();

        boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskColor = resources.getColor(R.color.cscan_viewfinder_mask);
        boxPaint.setColor(maskColor);

        laserColor = resources.getColor(R.color.cscan_viewfinder_laser);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(laserColor);
        linePaint.setStyle(Paint.Style.STROKE);


        cornerPaint = new Paint();
        cornerPaint.setColor(this.laserColor);
        cornerPaint.setStyle(Paint.Style.FILL);

        // The decoded bitmap may be null; onDraw skips the scan line when it is null or recycled.
        scanLineBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.mipmap.cscan_scan_line);
        scanLineOffset = DensityUtils.dp2px(getContext(), SCAN_LINE_SPEED_DP);

        tipsText = getContext().getString(R.string.cscan_scan_tips);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(DensityUtils.dp2px(getContext(), 12.0F));
        textPaint.setTypeface(Typeface.create("System", Typeface.BOLD));
        tipsTextBounds = new Rect();
        textPaint.getTextBounds(tipsText, 0, tipsText.length(), tipsTextBounds);

        turnOnText = getContext().getString(R.string.cscan_turn_on_flash_light);
        turnOffText = getContext().getString(R.string.cscan_turn_off_flash_light);
        turnOnTextBounds = new Rect();
        textPaint.getTextBounds(turnOnText, 0, turnOnText.length(), turnOnTextBounds);
        turnOffTextBounds = new Rect();
        textPaint.getTextBounds(turnOffText, 0, turnOffText.length(), turnOffTextBounds);
        flashOffBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.mipmap.cscan_flashlight_off);
        flashOnBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.mipmap.cscan_flashlight_on);
    }

    /**
     * This field is final and is assigned in the constructor, even though it is declared after it.
     */
    private final Paint cornerPaint;

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        Rect frame = framingRect;

        // On the first draw, or while no usable frame is cached, the frame is derived from the
        // canvas size. An empty canvas gives an empty frame, and the draw then returns before
        // scheduling the next redraw.
        if (frame == null || frame.isEmpty())
        {
            frame = this.computeFramingRect(new Rect(0, 0, canvas.getWidth(), canvas.getHeight()));

            if (frame.isEmpty())
            {
                return;
            }

            framingRect = frame;
        }

        // Four mask bands surround the frame: a full-width band above it, left and right bands
        // beside it, and a full-width band below it. The +1 keeps the frame's own bottom and right
        // edges unmasked.
        canvas.drawRect(0, 0, canvas.getWidth(), frame.top, this.boxPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, this.boxPaint);
        canvas.drawRect(frame.right + 1, frame.top, canvas.getWidth(), frame.bottom + 1, this.boxPaint);
        canvas.drawRect(0, frame.bottom + 1, canvas.getWidth(), canvas.getHeight(), this.boxPaint);

        canvas.drawRect(frame, this.linePaint);
        int cornerWidth = DensityUtils.dp2px(getContext(), 3);
        int cornerLength = DensityUtils.dp2px(getContext(), CORNER_LENGTH_DP);

        // Each corner is an L made of two filled bars, 20 dp long and 3 dp thick, drawn inside the
        // frame edges.
        canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, this.cornerPaint);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, this.cornerPaint);

        canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, this.cornerPaint);
        canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, this.cornerPaint);

        canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, this.cornerPaint);
        canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, this.cornerPaint);

        canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, this.cornerPaint);
        canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, this.cornerPaint);

        if (scanLineBitmap != null && !scanLineBitmap.isRecycled())
        {
            scanLineRect.left = frame.left;
            scanLineRect.right = frame.right;
            // The line steps down while its unstepped bottom is still within the frame, then jumps
            // back to the top. Example: a frame from 300 to 900, a 10 px bitmap and a 6 px step
            // give tops 300, 306 and so on up to 894, then 300 again.
            if (scanLineRect.top > 0 && scanLineRect.top + scanLineBitmap.getHeight() <= frame.bottom)
            {
                scanLineRect.top += scanLineOffset;
                scanLineRect.bottom += scanLineOffset;
            } else
            {
                scanLineRect.top = frame.top;
                scanLineRect.bottom = frame.top + scanLineBitmap.getHeight();
            }
            // A null source rectangle stretches the whole bitmap to the frame's width.
            canvas.drawBitmap(scanLineBitmap, null, scanLineRect, this.cornerPaint);
        }

        // draw flash light button
        if (cameraManager != null)
        {
            // The branch for a true cameraManager.isTorchOn() takes priority over low light. With neither,
            // no button is drawn and both rects stay null.
            if (cameraManager.isTorchOn())
            {
                // Laid out once: the label is centered on the frame and sits 4 dp above its bottom
                // edge. Its top is then passed to drawText as the text baseline.
                if (turnOffTextRect == null)
                {
                    turnOffTextRect = new Rect();
                    turnOffTextRect.left = frame.left + ((frame.right - frame.left) / 2) - turnOffTextBounds.width() / 2;
                    turnOffTextRect.right = frame.left + ((frame.right - frame.left) / 2) + turnOffTextBounds.width() / 2;
                    int offset = DensityUtils.dp2px(getContext(), 4);
                    turnOffTextRect.top = frame.bottom - turnOffTextBounds.height() - offset;
                    turnOffTextRect.bottom = turnOffTextRect.top + turnOffTextBounds.height();
                }
                canvas.drawText(turnOffText, turnOffTextRect.left,
                        turnOffTextRect.top,
                        this.textPaint);
                // The icon sits 20 dp above the label's top, so the label rectangle has to be
                // computed before it.
                if (flashOnRect == null)
                {
                    flashOnRect = new Rect();
                    flashOnRect.left = frame.left + ((frame.right - frame.left) / 2) - flashOnBitmap.getWidth() / 2;
                    flashOnRect.right = frame.left + ((frame.right - frame.left) / 2) + flashOnBitmap.getWidth() / 2;
                    int offset = DensityUtils.dp2px(getContext(), 20);
                    flashOnRect.top = turnOffTextRect.top - flashOnBitmap.getHeight() - offset;
                    flashOnRect.bottom = flashOnRect.top + flashOnBitmap.getHeight();
                }
                canvas.drawBitmap(flashOnBitmap, null, flashOnRect, boxPaint);
            } else if (isLowLight())
            {
                // Uses the same layout as the torch-on branch, here for the turn-on label and the
                // flash-off icon shown in low light.
                if (turnOnTextRect == null)
                {
                    turnOnTextRect = new Rect();
                    turnOnTextRect.left = frame.left + ((frame.right - frame.left) / 2) - turnOnTextBounds.width() / 2;
                    turnOnTextRect.right = frame.left + ((frame.right - frame.left) / 2) + turnOnTextBounds.width() / 2;
                    int offset = DensityUtils.dp2px(getContext(), 4);
                    turnOnTextRect.top = frame.bottom - turnOnTextBounds.height() - offset;
                    turnOnTextRect.bottom = turnOnTextRect.top + turnOnTextBounds.height();
                }
                canvas.drawText(turnOnText, turnOnTextRect.left,
                        turnOnTextRect.top,
                        this.textPaint);
                if (flashOffRect == null)
                {
                    flashOffRect = new Rect();
                    flashOffRect.left = frame.left + ((frame.right - frame.left) / 2) - flashOffBitmap.getWidth() / 2;
                    flashOffRect.right = frame.left + ((frame.right - frame.left) / 2) + flashOffBitmap.getWidth() / 2;
                    int offset = DensityUtils.dp2px(getContext(), 20);
                    flashOffRect.top = turnOnTextRect.top - flashOffBitmap.getHeight() - offset;
                    flashOffRect.bottom = flashOffRect.top + flashOffBitmap.getHeight();
                }
                canvas.drawBitmap(flashOffBitmap, null, flashOffRect, boxPaint);
            }
        }

        // draw tips text
        if (tipsText != null)
        {
            // The hint line is centered on the whole canvas width rather than the frame, with its
            // baseline 40 dp below the frame.
            int textX = (canvas.getWidth() - tipsTextBounds.width()) / 2;
            int textY = frame.bottom + DensityUtils.dp2px(getContext(), 40);
            canvas.drawText(tipsText, textX, textY, textPaint);
        }

        // Request another update at the animation interval, but only repaint the laser line,
        // not the entire viewfinder mask.
        postInvalidateDelayed(INVALIDATE_DELAY_MS,
                frame.left - INVALIDATE_PADDING,
                frame.top - INVALIDATE_PADDING,
                frame.right + INVALIDATE_PADDING,
                frame.bottom + INVALIDATE_PADDING);
    }

    /**
     * Returns a square three quarters of the preview's shorter side, centered horizontally and
     * raised by a sixteenth of the height. Example: 1080 x 1920 gives size 270 * 3 = 810, left 135
     * and top 555 - 120 = 435, so the rect is (135, 435, 945, 1245). An empty preview gives an
     * empty rect.
     */
    public Rect computeFramingRect(Rect previewRect)
    {
        Rect frame = new Rect();
        if (!previewRect.isEmpty())
        {
            int size = (Math.min(previewRect.width(), previewRect.height()) / 4 * 3);
            int leftOffset = (previewRect.width() - size) / 2;
            int topOffset = (previewRect.height() - size) / 2 - previewRect.height() / 16;
            frame.left = leftOffset;
            frame.top = topOffset;
            frame.right = leftOffset + size;
            frame.bottom = topOffset + size;
        }
        return frame;
    }

    public CameraManager getCameraManager()
    {
        return cameraManager;
    }

    /**
     * Zoom and torch features need this set; with null they return early and no flash button is
     * drawn.
     */
    public void setCameraManager(CameraManager cameraManager)
    {
        this.cameraManager = cameraManager;
    }

    /**
     * Entry point for each preview frame. The start of data is read as one byte per pixel, in rows
     * of width bytes. Any error during the check is printed, and the low-light flag keeps its last
     * value.
     */
    public void analyzeFrame(byte[] data, int width, int height)
    {
        // check light level
        try
        {
            // Starting the clock on the first frame means the first brightness check runs only
            // once 300 ms have passed since that frame.
            if (lastFrameTime == 0)
                lastFrameTime = System.currentTimeMillis();
            checkLightLevel(data, width, height);
        } catch (Throwable e)
        {
            e.printStackTrace();
        }
    }


    private void checkLightLevel(byte[] data, int width, int height)
    {
        if (lastFrameTime == 0)
            lastFrameTime = System.currentTimeMillis();
        if (System.currentTimeMillis() - lastFrameTime > 300)
        {// check at most every 300 ms
            lastFrameTime = System.currentTimeMillis();
            boolean isDarkLight = isDarkFrame(data, width, height);
            setLowLightLevel(isDarkLight);
        }
    }

    /**
     * Samples every second pixel of every second row, averages the grey values and calls the frame
     * dark when that average is close to black.
     */
    private boolean isDarkFrame(byte[] data, int width, int height)
    {
        boolean isDarkNight = false;
        try
        {
            int dataWidth = width / 2, dataHeight = height / 2;
            if (this.pixels == null || this.pixels.length != (dataWidth * dataHeight))
            {
                this.pixels = new int[(dataWidth * dataHeight)];
            }
            convertYuvToRgb(data, width, this.pixels, dataWidth, dataHeight);

            int avgColor = averageColor(this.pixels);
            // As a signed int, opaque black 0xFF000000 is -16777216, and an opaque grey of level g
            // is -16777216 + g * 65793, so this ratio is about 1 - g / 255. Example: an average of
            // 20 gives 0.92, which counts as dark, while 30 gives 0.88, which does not. The cutoff
            // falls between 25 and 26.
            float darkPercent = (float) avgColor / -16777216f;
            isDarkNight = avgColor == -16777216 || (darkPercent >= 0.9f && darkPercent <= 1f);
        } catch (Throwable e)
        {
            e.printStackTrace();
        }
        return isDarkNight;
    }

    public void setLowLightLevel(boolean lowLightLevel)
    {
        this.lowLight = lowLightLevel;
    }

    public boolean isLowLight()
    {
        return lowLight;
    }

    /**
     * Builds a half-resolution grey image: output pixel (i, j) copies the byte at row 2i, column
     * 2j of the input, where rows are yuvStride bytes apart. rgb must hold width * height ints,
     * and the input must reach row 2 * (height - 1).
     */
    public void convertYuvToRgb(
            final byte[] yuvByteArray,
            final int yuvStride,
            final int[] rgb,
            final int width,
            final int height)
    {
        int yuvAddOffset = yuvStride * 0 + 0;
        int rgbAddOffset = 0;
        for (int i = 0; i < height; i++)
        {
            rgbAddOffset = i * width + 0;
            for (int j = 0; j < width; j++)
            {
                // The unsigned byte fills blue, then is copied into green and red by the two
                // shifts, and alpha is set last. Example: byte 0x40 becomes 0xFF404040.
                rgb[rgbAddOffset + j] = (yuvByteArray[j * 2 + yuvAddOffset] & 0xFF);
                rgb[rgbAddOffset + j] |= (rgb[rgbAddOffset + j] << 8);
                rgb[rgbAddOffset + j] |= (rgb[rgbAddOffset + j] << 8);
                rgb[rgbAddOffset + j] |= 0xFF000000;
            }
            // Advances two input rows, since each output row comes from every second input row.
            yuvAddOffset += yuvStride * 2;
        }
    }

    /**
     * Averages each channel with integer division. An empty array throws on division by zero,
     * which isDarkFrame catches, so the result is false. Channel sums stay within int range while
     * the pixel count is below about 8.4 million.
     */
    private int averageColor(int[] pixels)
    {
        int r = 0, g = 0, b = 0;
        int pixelCount = pixels.length;
        for (int i = 0; i < pixelCount; i++)
        {
            int color = pixels[i];
            r += Color.red(color);
            g += Color.green(color);
            b += Color.blue(color);
        }
        return Color.rgb(r / pixelCount, g / pixelCount, b / pixelCount);
    }

    /**
     * Hit-tests a tap against the cached button rectangle, grown by 30 dp on every side and
     * clipped at 0 on the left and top. The torch is switched only in low light or while it is
     * already on, and the method returns true only when it switched.
     */
    public boolean toggleFlashOnTap(MotionEvent event)
    {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // The button showing is the "turn off" one (flashOnRect) while the torch is on, else the
        // "turn on" one (flashOffRect).
        Rect shown = cameraManager != null && cameraManager.isTorchOn() ? flashOnRect : flashOffRect;
        if (shown != null)
        {
            // 扩大区域
            int offset = DensityUtils.dp2px(getContext(), 30);
            Rect btn = new Rect(shown.left - offset, shown.top - offset, shown.right + offset, shown.bottom + offset);
            if (btn.left < 0)
                btn.left = 0;
            if (btn.top < 0)
                btn.top = 0;
            if (btn.contains(x, y))
            {
                // A flashOffRect stays cached after the light returns, so this check keeps taps
                // from turning the torch on while no button is drawn.
                if (cameraManager != null
                        && (isLowLight() || cameraManager.isTorchOn()))
                {
                    cameraManager.setTorch(!cameraManager.isTorchOn());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 缩放相机
     */
    public boolean onDoubleTap(MotionEvent e)
    {
        // The double tap is always consumed, even when there is no camera or it cannot zoom.
        toggleZoom();
        return true;
    }

    /**
     * 手势变换
     */
    public boolean onScale(ScaleGestureDetector detector)
    {
        float scaleFactor = detector.getScaleFactor();
        // Pushes the factor 0.01 further from 1, which makes every non-neutral pinch step a little
        // larger; a factor of exactly 1 passes through unchanged. Example: 0.98 becomes 0.97.
        if (scaleFactor < 1f)
        {
            scaleFactor = (float) (scaleFactor - 0.01d);
        } else if (scaleFactor > 1f)
        {
            scaleFactor = (float) (scaleFactor + 0.01d);
        }
        zoomBy(scaleFactor);
        return true;
    }

    /**
     * Switches between two preset levels, a fifth and four fifths of the maximum. Example: a
     * maximum of 99 gives 19 and 76, so a current zoom of 76 or more goes to 19 and anything lower
     * goes to 76. Does nothing without an open camera or zoom support.
     */
    public void toggleZoom()
    {
        try
        {
            OpenCamera open_cameraManager =
                    cameraManager == null ? null : cameraManager.getOpenCamera();
            if (open_cameraManager == null || open_cameraManager.getCamera() == null)
                return;

            Camera.Parameters parameters = open_cameraManager.getCamera().getParameters();
            if (parameters == null || !parameters.isZoomSupported())
                return;

            int maxZoom = parameters.getMaxZoom();
            int currentZoom = parameters.getZoom();
            int togleZoom = (maxZoom / 5);
            int biggerZoom = (maxZoom / 5) * 4;
            setZoom(currentZoom >= biggerZoom ? togleZoom : biggerZoom);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void zoomBy(float scaleFactor)
    {
        try
        {
            OpenCamera open_cameraManager =
                    cameraManager == null ? null : cameraManager.getOpenCamera();
            if (open_cameraManager == null || open_cameraManager.getCamera() == null)
                return;

            Camera.Parameters parameters = open_cameraManager.getCamera().getParameters();
            if (parameters == null || !parameters.isZoomSupported())
                return;

            int maxZoom = parameters.getMaxZoom();
            int currentZoom = parameters.getZoom();

            // Moves the zoom by the scale change times the whole range, truncated toward zero.
            // Example: maximum 60, current 30 and factor 0.97 give 30 - 1.8 = 28.2, so 28. The
            // result is then clamped to 0..max.
            int deltaZoom = (int) (currentZoom + maxZoom * (scaleFactor - 1));

            int targetZoom = 0;
            if (deltaZoom < 0)
            {
                targetZoom = 0;
            } else if (deltaZoom > maxZoom)
            {
                targetZoom = maxZoom;
            } else
            {
                targetZoom = deltaZoom;
            }
            setZoom(targetZoom);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Applies the zoom and always notifies the listener.
     */
    public void setZoom(int zoom)
    {
        applyZoom(zoom, false);
    }

    /**
     * Reads the camera parameters, caps the zoom at the maximum and writes the parameters back.
     * The listener receives the capped value unless ignoreCallBack is true. If anything throws,
     * the error is printed and the listener is not called.
     */
    public void applyZoom(int zoom, boolean ignoreCallBack)
    {
        try
        {
            OpenCamera open_cameraManager =
                    cameraManager == null ? null : cameraManager.getOpenCamera();
            if (open_cameraManager == null)
                return;

            Camera.Parameters parameters = open_cameraManager.getCamera().getParameters();
            if (parameters == null)
                return;

            int maxZoom = parameters.getMaxZoom();
            if (zoom > maxZoom)
                zoom = maxZoom;
            parameters.setZoom(zoom);
            // The new zoom reaches the camera only through this setParameters call.
            open_cameraManager.getCamera().setParameters(parameters);
            if (!ignoreCallBack && this.zoomListener != null)
                this.zoomListener.onZoomChanged(zoom, maxZoom);
        } catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    public OnZoomChangedListener getOnZoomChangedListener()
    {
        return zoomListener;
    }

    public void setOnZoomChangedListener(OnZoomChangedListener l)
    {
        this.zoomListener = l;
    }
}
