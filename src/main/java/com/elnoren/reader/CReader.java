/*
 * A single shared instance gives the reader its ReaderCallback and the current user's puid. The
 * callback's PDZX conversion passes the device's ANDROID_ID and that puid to the export, then
 * moves the resulting file to the requested destination.
 */
package com.elnoren.reader;

import android.app.Application;
import android.provider.Settings;

import com.elnoren.bookshelf.util.BookFileUtil;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.AccountManager;
import com.elnoren.util.PdgParserEx;

import java.io.File;

/**
 * The reader's entry: the app's callback and the user. A PDZX book is converted through the
 * book certificate (BookFileUtil.exportToTempEpub), so it opens only with a valid certificate.
 */
public class CReader {
    private static final CReader INSTANCE = new CReader();

    private final ReaderCallback callback = new ReaderCallback() {
        @Override
        public boolean unzipPdzx(Application application, File src, File dst) {
            String deviceId = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
            String epub = BookFileUtil.exportToTempEpub(new PdgParserEx(), deviceId, getUserPuid());
            // False when the export gives no path or when renameTo fails, for example across file
            // systems.
            return epub != null && new File(epub).renameTo(dst);
        }
    };

    public static CReader get() {
        return INSTANCE;
    }

    public ReaderCallback getCallback() {
        return callback;
    }

    /** The logged-in user's puid, or "" for a guest. */
    public String getUserPuid() {
        Account account = AccountManager.getInstance().getAccount();
        // An account whose puid is null also gives the empty string.
        return account == null || account.getPuid() == null ? "" : account.getPuid();
    }
}
