/*
 * Answers CLIENT_DOWNLOAD_SUBJECT requests. Type 1 only reports the package's download status,
 * while type 2 acts on that status by either starting the download or opening the bookshelf.
 * getDownloadStatus derives the status from the chapter-download table and then the shelf. A
 * download start first checks free storage, then sends packages over 10 MB to
 * ChapterDownloadActivity, asks for confirmation on Wi-Fi, and on mobile data downloads small
 * packages directly and asks about larger ones. The constructor registers the instance on EventBus
 * and release unregisters it. BookStatusEvent updates are throttled and checked against the stored
 * request before the page is told of a change.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.bookshelf.dao.BookShelfDao;
import com.elnoren.core.AppContexts;
import com.elnoren.core.widget.CommonDialog;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.notice.NoWifiDownloadTip;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadspecial.DownloadDialog;
import com.elnoren.mobile.downloadspecial.bean.SpecialForChapterItem;
import com.elnoren.mobile.downloadspecial.dao.ChapterDownloadInfoDao;
import com.elnoren.mobile.downloadspecial.ui.ChapterDownloadActivity;
import com.elnoren.mobile.storage.StorageUtil;
import com.elnoren.mobile.webapp.JsProtocol;
import com.fanzhou.ui.WebClient;
import com.fanzhou.util.StringUtil;
import com.fanzhou.util.ToastUtil;
import com.fanzhou.util.UserAgentHolder;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.text.NumberFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(name = "CLIENT_DOWNLOAD_SUBJECT")
public class SubjectDownloadProtocol extends BaseJsProtocol {

    private static final int TYPE_CHAPTER_PACKAGE = 1;
    /**
     * These are the status values sent to the page: 0 unknown or failed, 1 downloadable, 2
     * downloaded.
     */
    private static final int STATUS_DOWNLOADABLE = 1;
    private static final int STATUS_NONE = 0;
    private static final int TYPE_SUBJECT_PACKAGE = 2;
    private static final int STATUS_DOWNLOADED = 2;
    private static final int REQUEST_CODE_CHAPTER_DOWNLOAD = 0xabce;
    /**
     * 10 MB, or 10,485,760 bytes; larger packages go to ChapterDownloadActivity.
     */
    private static final int MAX_PACKAGE_SIZE = 1024 * 1024 * 10;
    private static final int MSG_REFRESH_MESSAGE = 0xff;

    /**
     * The type of the latest request, echoed in every reply, including replies triggered later by
     * events or activity results.
     */
    private int requestType;
    /**
     * The latest request's "data" object as text. Dialogs, getDownloadStatus,
     * openChapterDownloadActivity and RefreshHandler all read it later, so a newer request changes
     * which package they act on.
     */
    private String dataJson;
    private final com.elnoren.download.manager.BookDownloadManager downloadManager;
    private final Context appContext;
    /**
     * Built with no Looper, so it posts to the looper of the thread that creates this protocol.
     */
    private RefreshHandler refreshHandler = new RefreshHandler();

    private com.elnoren.dao.ShelfDao shelfDao;

    public SubjectDownloadProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        appContext = activity.getApplicationContext();
        EventBus.getDefault().register(this);
        shelfDao = new BookShelfDao(getActivity());
        downloadManager = new com.elnoren.download.manager.BookDownloadManager();
        downloadManager.init(getActivity());
    }

    @Override
    public void handle(String json) {
        // A blank request and a request without "data" are both answered with status 0.
        if (StringUtil.isBlank(json)) {
            try {
                sendStatus(STATUS_NONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            requestType = jsonObject.optInt("type");
            JSONObject dataJson = jsonObject.optJSONObject("data");
            if (dataJson == null) {
                sendStatus(STATUS_NONE);
                return;
            }
            this.dataJson = dataJson.toString();
            // Other request types store dataJson but send no reply.
            if (requestType == TYPE_CHAPTER_PACKAGE)
                handleStatusQuery(dataJson);
            else if (requestType == TYPE_SUBJECT_PACKAGE)
                dispatchByKey(dataJson);
        } catch (Exception e) {
            // Any failure, including a missing "key" in a type 2 request, is answered with status
            // 0.
            try {
                sendStatus(STATUS_NONE);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    private void dispatchByKey(JSONObject dataJson) throws JSONException {
        String key = stripKeyPrefix(dataJson.getString("key"));
        // Status 1 starts the download flow, and status 2 opens the bookshelf because the package
        // is already there.
        int status = getDownloadStatus(key);
        switch (status) {
            case STATUS_DOWNLOADABLE:
                handleChapterPackage(dataJson);
                break;
            case STATUS_DOWNLOADED:
                openBookShelf();
                break;
        }
    }

    private void handleChapterPackage(JSONObject dataJson) {
        boolean isExceeded;
        // A missing packageSize reads as 0. The storage check runs before the size and network
        // checks. For example, 15 MB goes to ChapterDownloadActivity on any network; on mobile
        // data, 1.5 MB downloads directly and 5 MB shows a dialog; on Wi-Fi, any size up to 10 MB
        // shows the confirm dialog.
        long packageSize = dataJson.optLong("packageSize");

        isExceeded = checkStorageExceeded(packageSize);
        if (isExceeded)
            return;
        if (packageSize > MAX_PACKAGE_SIZE) {
            openChapterDownloadActivity();
        } else if (UserAgentHolder.isWifiConnected(activity)) { // 手机处于wifi下
            showDownloadConfirmDialog(packageSize);
        } else if (UserAgentHolder.isNetworkConnected(activity)) {
            // 手机处于运营商网络下,并且packageSize < 2M
            boolean allowDownload = true;
            // Small packages on mobile data are queued with the mobile-data flag, and two toasts
            // and the bookshelf follow.
            if (packageSize < 2 * 1024 * 1024) {
                addBookToDownloadQueue(allowDownload);
                addToDownloadCenter();
                openBookShelf();
                ToastUtil.showToast(activity, activity.getString(R.string.downloadres_addtodownloadcneterforchapter));
            } else {
                showNoWifiDownloadDialog(packageSize);
            }
        } else {
            ToastUtil.showToast(activity, activity.getString(R.string.downloadres_Network_connection_exception));
        }
    }

    private void showNoWifiDownloadDialog(final long packageSize) {
        // Like every dialog here, it is shown only when fragment is attached; otherwise the
        // request ends silently.
        if (fragment == null || !fragment.isAdded())
            return;
        DownloadDialog noWifiDialog = new DownloadDialog(activity);
        noWifiDialog.setMessage(String.format(appContext.getString(R.string.comment_no_wifi_message), formatSize(packageSize)))
                .setPositiveButton(AppContexts.getString(R.string.comment_continue),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // "Continue" queues the package flagged as a mobile-data download.
                                boolean allowDownload = true;
                                addBookToDownloadQueue(allowDownload);
                                addToDownloadCenter();
                                openBookShelf();
                                ToastUtil.showToast(activity, activity.getString(R.string.downloadres_addtodownloadcneterforchapter));
                            }
                        }).setNegativeButton(AppContexts.getString(R.string.downloadres_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        noWifiDialog.show();
    }

    private void showDownloadConfirmDialog(final long packageSize) {
        if (fragment == null || !fragment.isAdded())
            return;
        DownloadDialog dialog = new DownloadDialog(activity);
        dialog.setTitle("提示");
        dialog.setMessage("专题包大小为" + formatSize(packageSize) + ",允许下载?");
        dialog.setPositiveButton(AppContexts.getString(R.string.downloadres_download),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // On Wi-Fi the package is queued without the mobile-data flag.
                        boolean isongoing = false;
                        addBookToDownloadQueue(isongoing);
                        addToDownloadCenter();
                        openBookShelf();
                        ToastUtil.showToast(activity, activity.getString(R.string.downloadres_addtodownloadcneterforchapter));
                    }
                }).setNegativeButton(AppContexts.getString(R.string.downloadres_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Only shows a toast; the package was already queued by addBookToDownloadQueue.
     */
    public void addToDownloadCenter() {
        ToastUtil.showToast(activity, AppContexts.getString(R.string.downloadres_addtodownloadcneter));
    }

    private void addBookToDownloadQueue(boolean isongoing) {
        try {
            // The book is parsed from the stored dataJson and marked with book_source 12 before it
            // is saved to the shelf. Status 2 is sent as soon as the download is queued, before it
            // finishes. Failures are printed and no reply is sent.
            Book book = com.elnoren.bookshelf.util.BookFileUtil.parseBookFromJson(dataJson);
            if (book == null)
                return;
            book.book_source = 12;
            if (isongoing) {
                NoWifiDownloadTip.getInstance().add(book.ssid);
            }
            downloadManager.saveToShelf(book, shelfDao);
            downloadManager.startDownload(getActivity(), String.valueOf(book.ssid), book.cover,
                    com.elnoren.bookshelf.util.BookFileUtil.getBookFile(book).getAbsolutePath());
            sendStatus(STATUS_DOWNLOADED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openBookShelf() {
        Intent it = new Intent(activity, BookShelf.class);
        it.putExtra("title",
                com.elnoren.core.AppContexts.getString(R.string.downloadcenter_bookmark));
        activity.startActivity(it);
    }

    private void openChapterDownloadActivity() {
        Intent intent = new Intent(activity, ChapterDownloadActivity.class);
        Bundle bundle = new Bundle();
        // The raw request data goes to the activity under "value". Its result returns through
        // onActivityResult with REQUEST_CODE_CHAPTER_DOWNLOAD.
        bundle.putString("value", dataJson);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, REQUEST_CODE_CHAPTER_DOWNLOAD);
    }

    private void handleStatusQuery(JSONObject dataJson) throws JSONException {
        String key = dataJson.optString("key");
        // A missing key becomes "", which is answered with status 0; any other key gets the
        // derived status of 1 or 2.
        key = stripKeyPrefix(key);
        if (StringUtil.isBlank(key))
            sendStatus(STATUS_NONE);
        else {
            int status = getDownloadStatus(key);
            sendStatus(status);
        }

    }
    /**
     * The key is used only for the chapter-table lookup; the shelf checks use the ssid parsed from
     * dataJson. The checks run in order: a book that doesn't parse gives 1, a first chapter item
     * with status 1 gives 2, a book missing from the shelf gives 1, a shelf entry with book_source
     * 13 gives 1, and anything else gives 2.
     */
    private int getDownloadStatus(String key){
        Book book = com.elnoren.bookshelf.util.BookFileUtil.parseBookFromJson(dataJson);
        if(book == null){
            return STATUS_DOWNLOADABLE;
        }
        ChapterDownloadInfoDao chapterDownloadDao = ChapterDownloadInfoDao.getInstance(appContext);
        boolean alreadyChapterDownloaded = false;
        List<SpecialForChapterItem> chapterItems = chapterDownloadDao.getChapterItems(key);
        if (chapterItems != null && !chapterItems.isEmpty() &&
                chapterItems.get(0) != null) {
            // 章节包下载状态，1表示下载完成
            int downloadStatus = chapterItems.get(0).getStatus();
            alreadyChapterDownloaded = (downloadStatus == 1);
        }
        if (alreadyChapterDownloaded) {
            return STATUS_DOWNLOADED;
        }
        if (!shelfDao.isExist(book.ssid)) {
            return STATUS_DOWNLOADABLE;
        }
        Book sourceBook = shelfDao.get(book.ssid,
                SqliteShelfDao.BOOK_INFO_MAPPER);
        if (sourceBook.book_source == 13
                ) {
            return STATUS_DOWNLOADABLE;
        }
        return STATUS_DOWNLOADED;
    }

    //检查手机存储空间是否不足
    private boolean checkStorageExceeded(long packageSize) {
        // The check runs only when the SD card is available, and a size of -1 on either side skips
        // it. For example, a 500 MB package with 300 MB free shows the dialog and returns true,
        // which stops the flow.
        if (StorageUtil.isSdcardAvailable()) {
            long freeSize = StorageUtil.getAvailableSize();
            if (freeSize != -1 && packageSize != -1 && packageSize > freeSize) {
                showStorageInsufficientDialog(packageSize);
                return true;
            }
        }
        return false;
    }

    private void showStorageInsufficientDialog(long packageSize) {
        if (fragment == null || !fragment.isAdded())
            return;
        final String packageSizeStr = formatSize(packageSize);
        // The dialog has a single button, which only dismisses it.
        CommonDialog dialog = new CommonDialog(activity);
        dialog.setMessage("当前专题包大小为" + packageSizeStr + ",由于手机存储空间不足导致无法下载，请前去清理!")
                .setPositiveButton(activity.getString(R.string.dialog_btn_add_group_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    /**
     * The reply has the form {"type":requestType,"status":status} and is sent through sendResult.
     */
    private void sendStatus(int status) throws JSONException {
        JSONObject statusJson = new JSONObject();
        statusJson.put("type", requestType);
        statusJson.put("status", status);
        sendResult(statusJson.toString());
    }

    private String stripKeyPrefix(String key) {
        int index = key.indexOf("_");
        if (index == -1)
            return key;
        return key.substring(index + 1);
    }

    private String formatSize(long packageSize) {
        NumberFormat nf = java.text.NumberFormat.getInstance();
        nf.setMaximumFractionDigits(1);
        // Bytes are converted to MB with one fraction digit at most, and to GB from 1024 MB up;
        // the unit keeps a trailing space. For example, 5,767,168 bytes gives "5.5M " and
        // 2,147,483,648 bytes gives "2G ". Grouping and the decimal sign follow the default
        // locale.
        double bytes = packageSize / 1024.0 / 1024.0;
        String mountUnit = "M ";
        if (bytes >= 1024) {
            bytes = bytes / 1024;
            mountUnit = "G ";
        }
        return nf.format(bytes) + mountUnit;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Only RESULT_OK with a true "result" extra sends status 2; any other outcome sends
        // nothing.
        if (requestCode == REQUEST_CODE_CHAPTER_DOWNLOAD && data != null
                && resultCode == Activity.RESULT_OK) {
            boolean result = data.getBooleanExtra("result", false);
            if (result) {
                try {
                    sendStatus(STATUS_DOWNLOADED);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Subscribe
    public void refreshMessage(com.elnoren.mobile.webapp.BookStatusEvent event) {
        if (activity == null || activity.isFinishing() || event == null ||
                StringUtil.isBlank(event.ssid))
            return;
        // 此处对事件进行了节流处理(300ms内多个事件只处理最后一个)
        refreshHandler.removeMessages(MSG_REFRESH_MESSAGE);
        Message message = Message.obtain();
        message.what = MSG_REFRESH_MESSAGE;
        message.obj = event.ssid;
        refreshHandler.sendMessageDelayed(message, 300);
    }

    @Override
    public void release() {
        super.release();
        // Unregistering here ends the EventBus registration made in the constructor.
        EventBus.getDefault().unregister(this);
    }

    private class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Only an event whose ssid equals the stripped key of the current dataJson leads
                // to a fresh status being derived and sent; other events are ignored.
                String bookssid = (String) msg.obj;
                String value = NBSJSONObjectInstrumentation.init(dataJson).optString(
                        "key");
                String key = stripKeyPrefix(value);
                if (StringUtil.isEqual(bookssid, key)) {
                    int status = getDownloadStatus(key);
                    sendStatus(status);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
