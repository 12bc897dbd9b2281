package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.elnoren.bookshelf.util.BookFileUtil;
import com.elnoren.core.AppContexts;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadStatusChecker;
import com.elnoren.download.dao.DownloadFileInfoDao;
import com.elnoren.download.entity.DownloadFileInfo;
import com.elnoren.download.notice.NoWifiDownloadTip;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.util.FileSizeUtil;
import com.elnoren.mobile.downloadspecial.DownloadDialog;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.webapp.WebAppHelper;
import com.fanzhou.ui.WebClient;
import com.fanzhou.util.StringUtil;
import com.fanzhou.util.ToastUtil;
import com.fanzhou.util.UserAgentHolder;

import org.json.JSONObject;

@JsProtocol(name = "CLIENT_DOWNLOAD_BOOK")
public class BookDownloadProtocol extends BaseBookProtocol {
    public BookDownloadProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(final String json) {
        // A call less than 100 ms after createTime is reposted on handler to run again 100 ms
        // later, and each retry checks the age again. For example, created at t and called at
        // t+30, it reruns at t+130, passes the check and proceeds.
        long temp = System.currentTimeMillis() - createTime;
        if (temp < 100) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handle(json);
                }
            }, 100);
            return;
        }
        try {
            if (StringUtil.isEmpty(json)) {
                return;
            }
            JSONObject jsonObject = new JSONObject(json);
            // A missing downStatus counts as 0 (start). A value of 1 marks the book completed and
            // 2 reports it paused; any other value does nothing.
            int type = jsonObject.optInt("downStatus", 0);
            if (type == 0) {
                // A missing noWifiDownTip reads as 0, which starts the download without any
                // network check.
                int allowNoWifiDown = jsonObject.optInt("noWifiDownTip");
                if (allowNoWifiDown == 0) {
                    startBookDownload(json, jsonObject, false);
                } else {
                    checkWifiAndDownload(json, jsonObject);
                }
            } else if (type == 1) {
                onDownloadCompleted(json);
            } else if (type == 2) {
                onDownloadPaused(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkWifiAndDownload(String json, JSONObject jsonObject) throws Exception {
        if (UserAgentHolder.isWifiConnected(this.activity)) {
            startBookDownload(json, jsonObject, false);
        } else if (UserAgentHolder.isNetworkConnected(this.activity)) {
            // A fileSize of -1 (absent) means the size is unknown, which always leads to the
            // dialog without a size. actualSize subtracts the bytes already saved by an earlier
            // partial download of the same ssid. For example, fileSize 5 MB with 4 MB already on
            // disk leaves 1 MB, which is under 2 MB, so the download starts without asking.
            long totalSize = jsonObject.optLong("fileSize", -1);
            long actualSize = totalSize;
            Book book = WebAppHelper.parseBook(json);
            if (book != null) {
                DownloadFileInfo bookDownloadFileInfo = DownloadFileInfoDao.getInstance(this.activity).get(book.ssid);
                if (null != bookDownloadFileInfo) {
                    // Get exist length of incomplete download
                    actualSize = totalSize - bookDownloadFileInfo.getExistLen();
                }
            }
            if (totalSize == -1) {
                showNoWifiDialog(json, jsonObject, this.activity.getString(R.string.comment_no_wifi_message_without_size));
            } else
                // If the book file size < 2M
                if (actualSize < 2 * 1024 * 1024) {
                    // Passing true records the ssid in NoWifiDownloadTip as a download that runs
                    // over mobile data.
                    startBookDownload(json, jsonObject, true);
                } else {
                    String message = String.format(this.activity.getString(R.string.comment_no_wifi_message), FileSizeUtil.formatSize(actualSize));
                    showNoWifiDialog(json, jsonObject, message);
                }
        } else {
            // With no network at all, only a toast is shown and nothing is sent to the page.
            ToastUtil.showToast(this.activity, this.activity.getString(R.string.downloadres_Network_connection_exception));
        }
    }

    private void showNoWifiDialog(final String json, final JSONObject jsonObject, String message) {
        // The dialog needs an attached fragment; otherwise the request is dropped silently.
        // "Continue" starts the download flagged as mobile-data, and "No" only dismisses.
        if (fragment == null || !fragment.isAdded())
            return;
        DownloadDialog noWifiDialog = new DownloadDialog(activity);
        noWifiDialog.setMessage(message).setPositiveButton(AppContexts.getString(R.string.comment_continue),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startBookDownload(json, jsonObject, true);
                    }
                }).setNegativeButton(AppContexts.getString(R.string.downloadres_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        noWifiDialog.show();
    }

    private void onDownloadPaused(String json) {
        Book book = WebAppHelper.parseBook(json);
        if (book == null || TextUtils.isEmpty(book.ssid)) {
            return;
        }
        String ssid = book.ssid;
        // The 0 passed here is recomputed inside sendDownloadStatus from the shelf and download
        // state, so the page receives the actual state.
        sendDownloadStatus(ssid, 0);
    }

    private void onDownloadCompleted(String json) {
        Book book = WebAppHelper.parseBook(json);
        if (book == null || TextUtils.isEmpty(book.ssid)) {
            return;
        }
        String ssid = book.ssid;
        // Stops the task, stores completed flag 2 on the shelf and sends status 2, which
        // sendDownloadStatus passes through unchanged.
        downloadManager.stopDownload(ssid);
        shelfDao.updateCompletedFlag(ssid, 2);
        book.completed = 2;
        sendDownloadStatus(ssid, 2);
    }

    public void startBookDownload(String json, JSONObject jsonObject, boolean showDownloadTipInDownloadCenter) {
        Book book = WebAppHelper.parseBook(json);
        // Nothing happens when the JSON doesn't parse into a book or its book type is negative.
        if (book == null || book.getBookType() < 0) {
            return;
        }
        if (!TextUtils.isEmpty(book.bookProtocol) && book.bookProtocol.startsWith("book://")) {
            String protocol = convertBookProtocol(book.bookProtocol);
            book.bookProtocol = protocol;
            openBook(protocol, 0, 0, -1);
            return;
        }
        // Any other protocol string becomes the download URL; an empty one stops here.
        book.pdzUrl = book.bookProtocol;
        if (book == null || TextUtils.isEmpty(book.bookProtocol)) {
            return;
        }
        if (showDownloadTipInDownloadCenter) {
            NoWifiDownloadTip.getInstance().add(book.ssid);
        }
        //添加进收藏
        downloadManager.addToShelf(book, shelfDao, null);
        //添加进下载
        downloadManager.startDownload(getActivity(), String.valueOf(book.ssid),
                book.cover, BookFileUtil.getBookFile(book).getAbsolutePath());
        String ssid = book.ssid;
        sendDownloadStatus(ssid, 0);
        // shelfTip defaults to 1, which shows the page's tipMessage or else the default "added to
        // bookshelf" text; any other value shows nothing.
        int shelfTip = jsonObject.optInt("shelfTip", 1);
        if (shelfTip == 1) {
            String tipMessage = jsonObject.optString("tipMessage");
            if (StringUtil.isEmpty(tipMessage)) {
                showToast(R.string.already_add_to_bookshelf);
            } else {
                showMessage(tipMessage);
            }
        }
    }

    private void sendDownloadStatus(String ssid, int status) {
        try {
            long totallength = 0;
            long existLen = 0;
            int progress = 0;
            DownloadFileInfo bookDownloadFileInfo = DownloadFileInfoDao.getInstance(this.activity).get(ssid);
            if (null != bookDownloadFileInfo) {
                existLen = bookDownloadFileInfo.getExistLen();
                totallength = bookDownloadFileInfo.getTotalLen();
            }
            Book book = shelfDao.get(ssid,
                    SqliteShelfDao.BOOK_INFO_MAPPER);
            // Only status 2 is kept as given. Otherwise the checks run in this order: shelf
            // completed==1 gives 3, downloading gives 0, waiting gives 1, completed==2 gives 2,
            // and anything else gives -1. A book missing from the shelf also gives -1.
            if (status != 2) {
                if (book != null) {
                    if (book.completed == 1) {
                        status = 3;
                    } else if (DownloadStatusChecker.isDownloading(ssid)) {
                        status = 0;
                    } else if (DownloadStatusChecker.isWaiting(ssid)) {
                        status = 1;
                    } else if (book.completed == 2) {
                        status = 2;
                    } else {
                        status = -1;
                    }
                } else {
                    status = -1;
                }
            }
            if (totallength != 0) {
                // Progress is truncated to a whole percent; for example, 3 MB of 4 MB gives 75. It
                // stays 0 when there is no record or the total is 0.
                progress = (int) (existLen / (totallength * 1.0f) * 100);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("taskStatus", status);
            jsonObject.put("progress", progress);
            jsonObject.put("uniquelD", ssid);
            // The reply goes out under the same protocol name with taskStatus, progress and
            // uniquelD. Any exception is printed and nothing is sent.
            sendToJs("CLIENT_DOWNLOAD_BOOK", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
