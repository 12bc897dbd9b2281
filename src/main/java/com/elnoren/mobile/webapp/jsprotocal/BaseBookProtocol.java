package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.bookshelf.dao.BookShelfDao;
import com.elnoren.bookshelf.util.BookFileUtil;
import com.elnoren.dao.ShelfDao;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.manager.BookDownloadManager;
import com.fanzhou.ui.WebClient;
import com.fanzhou.util.ToastUtil;

/**
 * A bridge handler about the shelf's books: their downloads and opening them.
 */
public abstract class BaseBookProtocol extends BaseJsProtocol {
    private static final String BOOK_SCHEME = "book://";

    /**
     * Set once at construction, in milliseconds since the epoch.
     */
    protected long createTime;
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected BookDownloadManager downloadManager = new BookDownloadManager();
    protected ShelfDao shelfDao;

    public BaseBookProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        createTime = System.currentTimeMillis();
        downloadManager.init(activity);
        shelfDao = new BookShelfDao(activity);
    }

    /** "book://ssid" gives the ssid of a shelf book. */
    protected String convertBookProtocol(String bookProtocol) {
        return Uri.decode(bookProtocol.substring(BOOK_SCHEME.length()));
    }

    /**
     * Opens the shelf book {@code ssid} in the reader at the given page; a book that is not on the
     * shelf or whose file is missing is not opened.
     */
    protected void openBook(String ssid, int pageType, int pageNo, int offset) {
        // A null book or a null intent means nothing is started and nothing is shown to the user.
        Book book = shelfDao.get(ssid, SqliteShelfDao.BOOK_INFO_MAPPER);
        Intent intent = book == null ? null : BookFileUtil.buildReadIntent(activity, book);
        if (intent != null) {
            intent.putExtra("pageType", pageType).putExtra("pageNo", pageNo).putExtra("offset", offset);
            activity.startActivity(intent);
        }
    }

    protected void showToast(int resId) {
        ToastUtil.showToast(activity, resId);
    }

    protected void showMessage(String msg) {
        ToastUtil.showToast(activity, msg);
    }
}
