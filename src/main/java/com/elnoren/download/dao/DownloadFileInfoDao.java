/*
 * A lazily created singleton over a private SharedPreferences file that stores each ssid's sizes
 * as one string such as 2048,10240: bytes present, then total. get splits that string back into a
 * DownloadFileInfo, or returns null for an ssid that was never saved.
 */
package com.elnoren.download.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.download.entity.DownloadFileInfo;

/**
 * The sizes of the books' downloads by ssid, kept across runs.
 */
public class DownloadFileInfoDao {
    private static DownloadFileInfoDao instance;

    private final SharedPreferences prefs;

    private DownloadFileInfoDao(Context context) {
        // The application context lets this singleton outlive the Activity it was first given.
        prefs = context.getApplicationContext().getSharedPreferences("download_file_info", Context.MODE_PRIVATE);
    }

    public static synchronized DownloadFileInfoDao getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadFileInfoDao(context);
        }
        return instance;
    }

    public DownloadFileInfo get(String ssid) {
        String sizes = prefs.getString(ssid, null);
        if (sizes == null) {
            return null;
        }
        String[] parts = sizes.split(",");
        return new DownloadFileInfo(Long.parseLong(parts[0]), Long.parseLong(parts[1]));
    }

    public void save(String ssid, long existLen, long totalLen) {
        prefs.edit().putString(ssid, existLen + "," + totalLen).apply();
    }
}
