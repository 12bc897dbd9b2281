/*
 * Resolves font locations: a configured path, a built-in system font per language, or a file in
 * the font folder that DownloadTask2 also writes into.
 */
package com.elnoren.reader.util;

import android.content.Context;

import com.elnoren.reader.ReaderPaths;

import java.io.File;

public class FontUtil {
    public enum Language {ZH, EN}

    /** The path of a chosen font, or null when none is chosen. */
    public static String getFontPath(Context context, String configured) {
        // Null or empty means no choice was made; the context is unused.
        return ListUtil.isEmpty(configured) ? null : configured;
    }

    /** The system's font for the language. */
    public static String getDefaultFontPath(Context context, Language language) {
        return language == Language.ZH ? "/system/fonts/NotoSansCJK-Regular.ttc" : "/system/fonts/Roboto-Regular.ttf";
    }

    /** A downloaded font's file. */
    public static File getFontFile(Context context, String fileName) {
        // The same folder DownloadTask2 saves objectId.suffix into.
        return new File(ReaderPaths.getFontDir(context), fileName);
    }
}
