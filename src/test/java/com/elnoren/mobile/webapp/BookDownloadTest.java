/*
 * Checks the book and subject-package downloads a web page starts through CLIENT_DOWNLOAD_BOOK and
 * CLIENT_DOWNLOAD_SUBJECT. Each test sets the active network and free space with Robolectric
 * shadows and posts JSON through WebPage. It then checks the page's replies, the dialogs and
 * toasts, and the shelf rows read back through BookShelfDao. Files come from the stub server,
 * either real bytes routed by serve or the sized package route behind FILES.
 */
package com.elnoren.mobile.webapp;

import static com.elnoren.mobile.webapp.WebPage.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.bookshelf.dao.BookShelfDao;
import com.elnoren.bookshelf.util.BookFileUtil;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadspecial.ui.ChapterDownloadActivity;
import com.elnoren.reader.epub.EpubReaderTest;
import com.elnoren.util.AppConstants;
import com.fanzhou.util.HashUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BookDownloadTest {
    private static final String FILES = "https://special.elnoren.com/files/package?name=";

    private BookShelfDao shelf;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        shelf = new BookShelfDao(RuntimeEnvironment.getApplication());
        // a roomy card: 100000 blocks of 4 KB
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    /**
     * A null type removes the active network entirely; any other value becomes a connected network
     * of that type.
     */
    private static void network(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private Book shelfBook(String ssid) {
        // Returns null for an ssid that is not on the shelf, which the tests use to show that a
        // book was not added.
        return shelf.get(ssid, SqliteShelfDao.BOOK_INFO_MAPPER);
    }

    /** A file the stand-in server serves at https://special.elnoren.com/files/{name}. */
    private static String serve(String name, File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        // start() returns the server the route is added to. The whole file is read into memory and
        // served unchanged.
        StubServer.start().route("/files/" + name, request -> StubServer.Response.bytes("application/octet-stream", bytes));
        return "https://special.elnoren.com/files/" + name;
    }

    @Test
    public void aPageBookGoesOnTheShelfDownloadsAndOpens() throws Exception {
        File epub = EpubReaderTest.makeEpub(new File(RuntimeEnvironment.getApplication().getCacheDir(), "b1.epub"), new byte[]{1, 2});
        WebPage page = new WebPage();
        page.post("CLIENT_DOWNLOAD_BOOK", "{\"ssid\":\"b1\",\"title\":\"书一\",\"bookType\":1,\"bookProtocol\":\""
                + serve("b1.epub", epub) + "\"}");
        JSONObject status = page.message("CLIENT_DOWNLOAD_BOOK");
        assertEquals("b1", status.getString("uniquelD"));
        // The first reply can arrive before or after the transfer begins, so both taskStatus 0 and
        // 1 are accepted.
        assertTrue(status.toString(), status.getInt("taskStatus") == 0 || status.getInt("taskStatus") == 1);
        assertEquals("已添加到书架", ShadowToast.getTextOfLatestToast());
        assertEquals("书一", shelfBook("b1").title);

        until(() -> shelfBook("b1").completed == 1);
        File file = BookFileUtil.getBookFile(shelfBook("b1"));
        assertEquals(epub.length(), file.length());
        // the provider finds it by its md5; its cover shows on the shelf
        Uri byMd5 = Uri.parse("content://" + AppConstants.AUTHORITY + "/book/md5/" + BookFileUtil.computeFileMd5(file));
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(byMd5, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("b1", c.getString(c.getColumnIndex("ssid")));
        }
        ListView books = Robolectric.buildActivity(BookShelf.class).setup().get().findViewById(R.id.lv_books);
        // A left compound drawable on the first shelf row stands for the cover having been made.
        assertNotNull(((TextView) books.getChildAt(0)).getCompoundDrawables()[0]);
        // For a finished download, a downStatus 2 message is answered with taskStatus 3 and
        // progress 100.
        page.post("CLIENT_DOWNLOAD_BOOK", "{\"ssid\":\"b1\",\"downStatus\":2}");
        status = page.message("CLIENT_DOWNLOAD_BOOK");
        assertEquals(3, status.getInt("taskStatus"));
        assertEquals(100, status.getInt("progress"));

        page.post("CLIENT_DOWNLOAD_BOOK", "{\"ssid\":\"b1\",\"bookProtocol\":\"book://b1\"}");
        Intent read = page.nextStartedActivity();
        assertEquals(AppConstants.ACTION_READ_BOOK, read.getAction());
        assertEquals("b1", read.getStringExtra("ssid"));

        // status 1: the page marks it complete
        page.post("CLIENT_DOWNLOAD_BOOK", "{\"ssid\":\"b1\",\"downStatus\":1}");
        assertEquals(2, page.message("CLIENT_DOWNLOAD_BOOK").getInt("taskStatus"));
        assertEquals(2, shelfBook("b1").completed);
    }

    @Test
    public void onMobileDataABookOfTwoMegabytesOrMoreAsksFirst() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        WebPage page = new WebPage();
        // 2097152 bytes is 2097152 / 1048576 = 2.0 MB, shown as 2.0M. This is the smallest size
        // that asks first on mobile data, and nothing is shelved until the positive button is
        // pressed.
        page.post("CLIENT_DOWNLOAD_BOOK", "{\"ssid\":\"b2\",\"bookType\":1,\"noWifiDownTip\":1,\"fileSize\":2097152,"
                + "\"bookProtocol\":\"" + FILES + "b2&size=2097152\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("2.0M"));
        assertNull(shelfBook("b2"));
        WebPage.clickPositive(dialog);
        assertEquals("b2", shelfBook("b2").ssid);

        ShadowAlertDialog.reset();
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "b3.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4\n1 0 obj << /Type /Page /MediaBox [0 0 600 800] >> endobj\n".getBytes("ISO-8859-1"));
        // At one byte less, 2097151, the book downloads without asking. The one-object PDF written
        // above is enough for its cover file to come out non-empty.
        page.post("CLIENT_DOWNLOAD_BOOK", "{\"ssid\":\"b3\",\"bookType\":2,\"noWifiDownTip\":1,\"fileSize\":2097151,"
                + "\"bookProtocol\":\"" + serve("b3.pdf", pdf) + "\"}");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // a PDF's cover is its first page
        until(() -> shelfBook("b3").completed == 1);
        assertTrue(BookFileUtil.getCoverFile("b3").length() > 0);

        // With no active network at all, the request is refused with a toast before anything
        // reaches the shelf, whatever the size.
        network(null);
        page.post("CLIENT_DOWNLOAD_BOOK", "{\"ssid\":\"b4\",\"bookType\":1,\"noWifiDownTip\":1,\"fileSize\":10,"
                + "\"bookProtocol\":\"" + FILES + "b4&size=10\"}");
        assertEquals("网络连接异常，请检查网络", ShadowToast.getTextOfLatestToast());
        assertNull(shelfBook("b4"));
    }

    private static String subject(String name, long size) throws Exception {
        // The served size is capped at 50000 bytes, so a package that claims 10 MB still downloads
        // only 50000. The key is zt_ plus the hash of that capped URL, so the same name and size
        // always give the same key.
        String downUrl = FILES + name + "&size=" + Math.min(size, 50000);
        return new JSONObject().put("key", "zt_" + HashUtil.hash(downUrl)).put("packageSize", size).put("downUrl", downUrl)
                .put("content", new JSONObject().put("logopath", "https://special.elnoren.com/zt.png").put("appname", name)
                        .put("otherConfig", new JSONObject().put("author", "张三"))).toString();
    }

    @Test
    public void aSubjectPackageDownloadsAndItsStatusTurnsDownloaded() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        WebPage page = new WebPage();
        String data = subject("专题二", 50000);
        page.post("CLIENT_DOWNLOAD_SUBJECT", "{\"type\":1,\"data\":" + data + "}");
        // Type 1 asks for the package's state: 1 before the download, 2 once it is on the shelf.
        assertEquals(1, page.message("CLIENT_DOWNLOAD_SUBJECT").getInt("status"));

        page.post("CLIENT_DOWNLOAD_SUBJECT", "{\"type\":2,\"data\":" + data + "}");
        WebPage.clickPositive(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(BookShelf.class.getName(), page.nextStartedActivity().getComponent().getClassName());
        assertEquals(2, page.message("CLIENT_DOWNLOAD_SUBJECT").getInt("status"));
        final String ssid = BookFileUtil.parseBookFromJson(data).ssid;
        until(() -> shelfBook(ssid).completed == 1);
        // The finished package lands on the shelf under the ssid parsed from the same JSON, with
        // book_source 12.
        assertEquals(12, shelfBook(ssid).book_source);

        page.post("CLIENT_DOWNLOAD_SUBJECT", "{\"type\":1,\"data\":" + data + "}");
        assertEquals(2, page.message("CLIENT_DOWNLOAD_SUBJECT").getInt("status"));
        // downloaded already: the shelf opens
        page.post("CLIENT_DOWNLOAD_SUBJECT", "{\"type\":2,\"data\":" + data + "}");
        assertEquals(BookShelf.class.getName(), page.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPackageOverTenMegabytesIsDownloadedByChapters() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        WebPage page = new WebPage();
        // 10 * 1024 * 1024 + 1 = 10485761 bytes is one byte over 10 MB, which sends type 2 to
        // ChapterDownloadActivity instead of the shelf. The file behind it is still capped at
        // 50000 bytes by subject.
        String data = subject("专题三", 10 * 1024 * 1024 + 1);
        page.post("CLIENT_DOWNLOAD_SUBJECT", "{\"type\":2,\"data\":" + data + "}");
        Intent intent = page.nextStartedActivity();
        assertEquals(ChapterDownloadActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<ChapterDownloadActivity> controller = Robolectric.buildActivity(ChapterDownloadActivity.class, intent).setup();
        final ListView chapters = controller.get().findViewById(R.id.lv_lessons);
        until(() -> chapters.getAdapter() != null);
        controller.get().findViewById(R.id.btn_download).performClick();
        // The chapter screen finishes by itself once its download is done and returns result true.
        until(() -> controller.get().isFinishing());
        assertTrue(shadowOf(controller.get()).getResultIntent().getBooleanExtra("result", false));
        // the package is on the shelf that the page opens
        page.post("CLIENT_DOWNLOAD_SUBJECT", "{\"type\":2,\"data\":" + data + "}");
        ListView books = Robolectric.buildActivity(BookShelf.class, page.nextStartedActivity()).setup().get().findViewById(R.id.lv_books);
        // The shelf row shows the package's appname and the author from otherConfig, joined by a
        // middle dot.
        assertEquals("专题三 · 张三", books.getAdapter().getItem(0));

        // the download centre's event for this package reports it downloaded
        EventBus.getDefault().post(new BookStatusEvent(BookFileUtil.parseKeyFromJson(data)));
        // The post gives no reply of its own, so until polls for the status message the event
        // produces.
        until(() -> page.lastJs() != null && page.message("CLIENT_DOWNLOAD_SUBJECT").getInt("status") == 2);
    }

    @Test
    public void aPackageLargerThanTheFreeSpaceIsRefused() throws Exception {
        // 10 free blocks of 4 KB give 40 KB free, well below the 1 MB package. The request
        // therefore stops at the storage dialog and opens no screen.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
        network(ConnectivityManager.TYPE_WIFI);
        WebPage page = new WebPage();
        page.post("CLIENT_DOWNLOAD_SUBJECT", "{\"type\":2,\"data\":" + subject("专题四", 1024 * 1024) + "}");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("存储空间不足"));
        assertNull(page.nextStartedActivity());
    }
}
