/*
 * Starts and stops book downloads through the shared DownloadManager. init must run first, because
 * startDownload and the listener use the context and shelf DAO it stores. startDownload reads the
 * shelf book, builds a task that downloads to the given path, and attaches a listener. That
 * listener records progress sizes and posts an event on every callback. On completion, the shelf
 * row is read again, updated and saved before the event is posted, so subscribers see the finished
 * state.
 */
package com.elnoren.download.manager;

import android.app.Activity;
import android.content.Context;

import com.elnoren.dao.ShelfDao;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.dao.DownloadFileInfoDao;
import com.elnoren.bookshelf.dao.BookShelfDao;
import com.elnoren.bookshelf.util.BookFileUtil;
import com.elnoren.mobile.downloadcenter.download.DownloadListener;
import com.elnoren.mobile.downloadcenter.download.DownloadManager;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.webapp.BookStatusEvent;
import com.elnoren.util.EpubParser;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;

/**
 * Puts books on the shelf and downloads their files (the task's id is the book's ssid, its address
 * the shelf book's bookProtocol). Each change of a download's state posts a
 * {@link BookStatusEvent}; a finished book is marked completed (1) on the shelf with its md5, and
 * an EPUB's or PDF's cover is saved beside it.
 */
public class BookDownloadManager {
    private Context context;
    private ShelfDao shelfDao;

    public void init(Activity activity) {
        context = activity.getApplicationContext();
        shelfDao = new BookShelfDao(context);
    }

    /** Adds the book unless the shelf has it; then runs {@code onAdded}, if any. */
    public void addToShelf(Book book, ShelfDao dao, Runnable onAdded) {
        if (!dao.isExist(book.ssid)) {
            dao.save(book);
        }
        // onAdded runs even when the book was already on the shelf.
        if (onAdded != null) {
            onAdded.run();
        }
    }

    /** Adds the book, or replaces the shelf's book of its ssid. */
    public void saveToShelf(Book book, ShelfDao dao) {
        dao.save(book);
    }

    /**
     * This does nothing when the shelf has no row for ssid, because the download address comes
     * from that row.
     */
    public void startDownload(Activity activity, final String ssid, String cover, String path) {
        Book book = shelfDao.get(ssid, SqliteShelfDao.BOOK_INFO_MAPPER);
        if (book == null) {
            return;
        }
        DownloadManager manager = DownloadManager.getInstance(context);
        // The path is split into directory and file name: books/a.pdz gives directory books and
        // name a.pdz, while a bare name has a null parent.
        File file = new File(path);
        DownloadTask task = new DownloadTask();
        task.setId(ssid);
        task.setUrl(book.bookProtocol);
        task.setFilePath(file.getParent());
        task.setFileName(file.getName());
        task.setCateId(1);
        manager.releaseTask(task);
        manager.addTask(task, new DownloadListener() {
            @Override
            public void onStart(String id) {
                post(id);
            }

            @Override
            public void onError(String id) {
                post(id);
            }

            @Override
            public void onPause(String id) {
                post(id);
            }

            @Override
            public void onProgress(long downloadSize, long totalSize, int percent, String id) {
                // The sizes are stored before the event is posted; apply updates the in-memory
                // preferences at once, so a subscriber reading them sees the new numbers.
                DownloadFileInfoDao.getInstance(context).save(id, downloadSize, totalSize);
                post(id);
            }

            @Override
            public void onCancel(String id) {
                post(id);
            }

            @Override
            public void onWaiting(String id) {
                post(id);
            }

            @Override
            public void onComplete(String path, String id) {
                // The book is read again by the callback's id, so the row's other columns keep
                // their current values and only md5 and completed change.
                Book book = shelfDao.get(id, SqliteShelfDao.BOOK_INFO_MAPPER);
                if (book != null) {
                    book.md5 = BookFileUtil.computeFileMd5(new File(path));
                    book.completed = 1;
                    shelfDao.save(book);
                    // The cover is extracted after the shelf save and before the event is posted.
                    saveCover(book, new File(path));
                }
                post(id);
            }
        });
        manager.start(task);
    }

    /** Saves Cover.jpg beside a downloaded EPUB (read from a copy, which is then deleted) or PDF. */
    private void saveCover(Book book, File file) {
        // Only bookType 1 and 2 get a cover; any other type is left alone.
        if (book.bookType == 1) {
            File copy = null;
            try {
                // The parser reads a temporary copy in the cache directory. The finally block
                // deletes it even if copying or parsing fails, and deleteQuietly accepts the null
                // left when createTempFile itself throws.
                copy = File.createTempFile("cover", ".epub", context.getCacheDir());
                FileUtils.copyFile(file, copy);
                BookFileUtil.saveCoverFromEpub(copy.getPath(), new EpubParser(), file.getParent());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                FileUtils.deleteQuietly(copy);
            }
        } else if (book.bookType == 2) {
            BookFileUtil.saveCoverFromPdf(file, file.getParent(), context);
        }
    }

    /**
     * An ssid with no task is ignored.
     */
    public void stopDownload(String ssid) {
        DownloadTask task = DownloadManager.getInstance(context).getTask(ssid);
        if (task != null) {
            DownloadManager.getInstance(context).stopTask(task);
        }
    }

    /**
     * The event carries only the ssid.
     */
    private static void post(String ssid) {
        EventBus.getDefault().post(new BookStatusEvent(ssid));
    }
}
