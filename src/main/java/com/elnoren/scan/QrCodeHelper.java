/*
 * Offers three static QR tasks: starting ScanActivity for a result from an Activity or support
 * Fragment, rendering a string as a black-and-white QR bitmap, and reading a code from a Bitmap or
 * an image file. Decoding a file runs through three steps. loadSampledBitmap produces a downscaled
 * bitmap, decodeQrFromBitmap turns it into a binarized ZXing image, and decodeWithHints runs the
 * reader on it. Each public method catches its own errors and signals failure by returning null or
 * by starting nothing. There are no fields, so the methods share no state and can be called in any
 * order.
 */
package com.elnoren.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

@NBSInstrumented
public class QrCodeHelper {
    private QrCodeHelper() {

    }

    ////////////////////////////////////////////////////////////////QrCodeScan/////////////////////////////////////////////
    public static void startScan(Activity activity, int requestCode) {
        startScanForResult(activity, requestCode, null);
    }

    public static void startScan(Activity activity, int requestCode, ScanOptions options) {
        startScanForResult(activity, requestCode, options);
    }

    public static void startScan(Fragment fragment, int requestCode) {
        startScanForResult(fragment, requestCode, null);
    }

    public static void startScan(Fragment fragment, int requestCode, ScanOptions options) {
        startScanForResult(fragment, requestCode, options);
    }

    /**
     * The caller must be an Activity or a support Fragment. For any other object, null included,
     * no intent is built and nothing is launched. The scan result comes back to that same caller's
     * onActivityResult under requestCode.
     */
    private static void startScanForResult(Object object, int requestCode, ScanOptions options) {
        try {
            Intent intent = null;
            if (object instanceof Activity) {
                intent = new Intent((Activity) object, ScanActivity.class);
            } else if (object instanceof Fragment) {
                intent = new Intent(((Fragment) object).getContext(), ScanActivity.class);
            }
            if (intent != null) {
                // The extra is added only when options are given, so the overloads without options
                // start ScanActivity with no "options" extra at all.
                if (options != null)
                    intent.putExtra("options", options);
                if (object instanceof Activity) {
                    ((Activity) object).startActivityForResult(intent, requestCode);
                } else if (object instanceof Fragment) {
                    ((Fragment) object).startActivityForResult(intent, requestCode);
                }
            }
        } catch (Exception e) {
            // Launch failures, such as no activity matching the intent, are only printed, and the
            // caller gets no signal.
            e.printStackTrace();
        }
    }

    ////////////////////////////////////////////////////////////////EncodeQrCode//////////////////////////////////////////
    public static Bitmap encodeQrCode(String QrCode, int sizePixel) {
        // Stays null, and is returned as null, if encoding or bitmap creation throws.
        Bitmap bitmap = null;
        int QR_WIDTH = sizePixel;
        int QR_HEIGHT = sizePixel;
        try {
            //生成二维矩阵,编码时指定大小，不要生成了图片以后再进行缩放，这样会模糊导致识别失败
            BitMatrix matrix = new MultiFormatWriter()
                    .encode(QrCode, com.google.zxing.BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            //二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row, so in a 200-pixel-wide matrix module (3, 2)
                    // lands at index 2 * 200 + 3 = 403. Set modules become opaque black and the
                    // rest opaque white.
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }

                }
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    ///////////////////////////////////////////////////////////DecodeQrCode///////////////////////////////////////////////
    public static Result decodeQrFromPath(String imagePath) {
        // Loads a possibly downscaled copy of the file. An unreadable path gives null, and the
        // method then returns null without trying to decode.
        Bitmap sample = loadSampledBitmap(imagePath);
        if (sample != null && !sample.isRecycled()) {
            return decodeQrFromBitmap(sample);
        }
        return null;
    }

    /**
     * Returns the decoded Result, or null in any of these cases: a null or recycled bitmap, an
     * image with no readable code, or any step that throws.
     */
    public static Result decodeQrFromBitmap(Bitmap bufferedBitmap) {
        Result result = null;
        try {
            if (bufferedBitmap == null || bufferedBitmap.isRecycled())
                return result;
            //用于解码的参数
            Map<DecodeHintType, Object> handlerHints = new HashMap<>();
            Vector<BarcodeFormat> decodeFormats = new Vector<>();
            // Only the formats listed by ScanFormats.getDecodeFormats are tried; they are passed
            // as the POSSIBLE_FORMATS hint.
            decodeFormats.addAll(ScanFormats.getDecodeFormats());
            handlerHints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
            int lWidth = bufferedBitmap.getWidth();
            int lHeight = bufferedBitmap.getHeight();
            int[] lPixels = new int[lWidth * lHeight];
            // Copies the ARGB pixels with a row stride equal to the width, giving the packed width
            // * height array that RGBLuminanceSource takes.
            bufferedBitmap.getPixels(lPixels, 0, lWidth, 0, 0, lWidth, lHeight);
            RGBLuminanceSource lBitmapSource = new RGBLuminanceSource(lWidth, lHeight, lPixels);
            BinaryBitmap lBinaryBitmap = new BinaryBitmap(new HybridBinarizer(lBitmapSource));
            result = decodeWithHints(handlerHints, lBinaryBitmap);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds a fresh MultiFormatReader on each call, and decodeWithState uses the hints set just
     * before it. A not-found or checksum failure is caught and comes back as null.
     */
    private static Result decodeWithHints(Map<DecodeHintType, Object> handlerHints, BinaryBitmap lBinaryBitmap) {
        Result result = null;
        try {
            MultiFormatReader reader = new MultiFormatReader();
            reader.setHints(handlerHints);
            result = reader.decodeWithState(lBinaryBitmap);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Decodes in two passes. A bounds-only pass reads the image size, then a real decode runs with
     * a sample size picked from the longest edge. Any failure returns null silently, without
     * printing.
     */
    private static Bitmap loadSampledBitmap(String imagePath) {
        Bitmap sample = null;
        try {
            BitmapFactory.Options decodeOps = new BitmapFactory.Options();
            // With inJustDecodeBounds set, the first decode only fills outWidth and outHeight and
            // returns no bitmap.
            decodeOps.inJustDecodeBounds = true;
            decodeOps.inPreferredConfig = Bitmap.Config.RGB_565;
            sample = NBSBitmapFactoryInstrumentation.decodeFile(imagePath, decodeOps);
            int imageWidth = decodeOps.outWidth;
            int imageHeight = decodeOps.outHeight;
            int maxEdge = Math.max(imageWidth, imageHeight);
            final int edge4k = 1920;//1080p
            // Example: a 5000 x 3000 photo has a longest edge of 5000. That is above 3840 but
            // within 7680, so inSampleSize is 4 and the result is about 1250 x 750.
            if (maxEdge <= edge4k) {
                decodeOps.inSampleSize = 1;
            } else if (maxEdge <= edge4k * 2) {//4K
                decodeOps.inSampleSize = 2;
            } else if (maxEdge <= edge4k * 4) {//8K
                decodeOps.inSampleSize = 4;
            } else {
                decodeOps.inSampleSize = 8;
            }
            //检测每frame的size,保护最小分辨率
            final int minSize = 360;
            int minEdge = Math.min(imageWidth, imageHeight);
            // The halving happens at most once. Example: a 4000 x 600 image first gets 4, but 600
            // / 4 = 150 is under 360, so the size drops to 2, giving about 2000 x 300.
            if (minEdge / decodeOps.inSampleSize < minSize && decodeOps.inSampleSize >= 2) {
                decodeOps.inSampleSize /= 2;
            }
            decodeOps.inJustDecodeBounds = false;
            sample = NBSBitmapFactoryInstrumentation.decodeFile(imagePath, decodeOps);
        } catch (Throwable e) {
        }
        return sample;
    }

}
