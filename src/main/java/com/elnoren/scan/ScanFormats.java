/*
 * Lists the barcode formats handed to the decoder as its allowed formats; each call returns a new
 * fixed-size list.
 */
package com.elnoren.scan;

import com.google.zxing.BarcodeFormat;

import java.util.Arrays;
import java.util.Collection;

/**
 * The codes the scanner reads: QR codes and the common product and data bar codes.
 */
public class ScanFormats {
    /**
     * Not instantiable; only the static list is used.
     */
    private ScanFormats() {
    }

    public static Collection<BarcodeFormat> getDecodeFormats() {
        return Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13,
                BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39);
    }
}
