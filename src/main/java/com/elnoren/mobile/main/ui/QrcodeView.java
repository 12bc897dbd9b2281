/*
 * Encodes the profile's invite code as a 256 by 256 QR code, drawn one bitmap pixel per matrix
 * cell in black and white, and shows it; if encoding fails, the image is cleared.
 */
package com.elnoren.mobile.main.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elnoren.mobile.group.UserProfile;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * The QR code of a user's invite code.
 */
public class QrcodeView extends ImageView {
    private static final int SIZE = 256;

    public QrcodeView(Context context) {
        super(context);
    }

    public QrcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void settingQrcodeView(UserProfile profile) {
        try {
            // QRCodeWriter throws IllegalArgumentException for empty contents, which the catch
            // below turns into an empty image.
            BitMatrix matrix = new QRCodeWriter().encode(profile.getInviteCode(), BarcodeFormat.QR_CODE, SIZE, SIZE);
            int[] pixels = new int[SIZE * SIZE];
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    // Pixels are stored row by row while BitMatrix.get takes the column first; for
                    // example x=3, y=2 lands at index 2*256+3=515.
                    pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            setImageBitmap(Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888));
        } catch (WriterException | IllegalArgumentException e) {
            setImageDrawable(null);
        }
    }
}
