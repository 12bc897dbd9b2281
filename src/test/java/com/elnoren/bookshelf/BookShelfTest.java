/*
 * Robolectric tests of the bookshelf: the content provider's book and category tables and its file
 * serving, the BookShelf activity's list and read intent, and BookFileUtil's helpers for read
 * intents, search patterns, MD5, JSON parsing and covers. setUp fetches the application
 * Robolectric made for the test and its content resolver.
 */
package com.elnoren.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;

import com.elnoren.bookshelf.dao.ClassifyDataModel;
import com.elnoren.bookshelf.util.BookFileUtil;
import com.elnoren.document.Book;
import com.elnoren.mobile.R;
import com.elnoren.reader.epub.EpubReaderActivity;
import com.elnoren.reader.epub.EpubReaderTest;
import com.elnoren.util.AppConstants;
import com.elnoren.util.EpubParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BookShelfTest {
    private static final Uri BOOKS = Uri.parse("content://" + AppConstants.AUTHORITY + "/books");
    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
    }

    /**
     * Creates the parent folders first, so nested paths need not exist, and overwrites any earlier
     * content; returns the file so calls can be chained.
     */
    static File writeFile(File file, byte[] content) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    /**
     * bookType 1 and a bookPath of the form /books/<ssid>.epub, which the path-lookup test
     * searches for.
     */
    private Uri insertBook(String ssid, String title, String md5) {
        ContentValues values = new ContentValues();
        values.put("ssid", ssid);
        values.put("title", title);
        values.put("bookType", 1);
        values.put("md5", md5);
        values.put("bookPath", "/books/" + ssid + ".epub");
        return resolver.insert(BOOKS, values);
    }

    /**
     * Reads the named column of the first row, or gives null for an empty cursor; the finally
     * closes the cursor in every case.
     */
    private static String firstString(Cursor c, String column) {
        try {
            return c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
        } finally {
            c.close();
        }
    }

    @Test
    public void aBookIsInsertedFoundByMd5AndPathUpdatedAndDeletedThroughTheProvider() {
        // Two rows, so each lookup has one row to pick out and the descending sort puts the later
        // row first.
        Uri uri = insertBook("s1", "红楼梦", "abc123");
        insertBook("s2", "水浒传", "def456");

        Uri byMd5 = Uri.parse("content://" + AppConstants.AUTHORITY + "/book/md5/abc123");
        assertEquals("红楼梦", firstString(resolver.query(byMd5, null, null, null, null), "title"));
        // The path is encoded into a single segment, slashes included, and the provider is
        // expected to decode it to match bookPath.
        Uri byPath = Uri.parse("content://" + AppConstants.AUTHORITY + "/bookpath/" + Uri.encode("/books/s2.epub"));
        assertEquals("水浒传", firstString(resolver.query(byPath, null, null, null, null), "title"));
        // the sort order is applied
        assertEquals("水浒传", firstString(resolver.query(BOOKS, null, null, null, "_id desc"), "title"));

        ContentValues values = new ContentValues();
        values.put("title", "石头记");
        // an empty selection updates by id alone
        assertEquals(1, resolver.update(uri, values, "", null));
        assertEquals("石头记", firstString(resolver.query(uri, null, null, null, null), "title"));

        // After the delete the md5 lookup finds no row and one of the two books remains.
        assertEquals(1, resolver.delete(uri, null, null));
        assertNull(firstString(resolver.query(byMd5, null, null, null, null), "title"));
        assertEquals(1, resolver.query(BOOKS, null, null, null, null).getCount());
    }

    @Test
    public void categoriesAreInsertedNamedListedAndDeleted() {
        // Inserted with insertTime 1 and 2; the listing check below expects u1's name first.
        for (String[] c : new String[][]{{"u1", "小说"}, {"u2", "历史"}}) {
            ContentValues values = new ContentValues();
            values.put("uuid", c[0]);
            values.put("name", c[1]);
            values.put("insertTime", c[0].equals("u1") ? 1 : 2);
            resolver.insert(ClassifyDataModel.CLASSIFYS_URI, values);
        }
        // The id lookup takes the category name through selectionArgs and answers with its uuid.
        assertEquals("u2", firstString(resolver.query(ClassifyDataModel.CLASSIFY_QUERY_ID_URI, null, null, new String[]{"历史"}, null), "uuid"));
        assertEquals("小说", firstString(resolver.query(ClassifyDataModel.CLASSIFYS_URI, null, null, null, null), "name"));
        assertEquals(1, resolver.delete(Uri.withAppendedPath(ClassifyDataModel.CLASSIFY_URI, "u1"), null, null));
        assertEquals(1, resolver.query(ClassifyDataModel.CLASSIFYS_URI, null, null, null, null).getCount());
    }

    @Test
    public void bookFilesAreServedReadOnlyInsideTheBooksFolderOnly() throws Exception {
        writeFile(new File(AppConstants.BOOKS_DIR, "s1/s1.epub"), new byte[]{1, 2, 3});
        // A path below the books folder maps to the file written above, and all 3 bytes are
        // expected to be available.
        try (InputStream in = resolver.openInputStream(Uri.parse("content://" + AppConstants.AUTHORITY + "/s1/s1.epub"))) {
            assertEquals(3, in.available());
        }
        // A file just outside the books folder, reached by the .. segments below; the provider
        // must answer with FileNotFoundException rather than serve it.
        writeFile(new File(AppConstants.BOOKS_DIR.getParentFile(), "secret.txt"), new byte[]{9});
        try {
            resolver.openInputStream(Uri.parse("content://" + AppConstants.AUTHORITY + "/s1/../../secret.txt"));
            fail("a path outside the books folder was served");
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void theShelfListsItsBooksAndOpensOneInTheReader() throws Exception {
        // The file must exist where BookFileUtil looks for ssid s3 and type 1, or the click would
        // give the missing-file alert instead of starting the reader.
        writeFile(BookFileUtil.getBookFile(AppConstants.BOOKS_DIR, "s3", 1), new byte[]{1});
        ContentValues values = new ContentValues();
        values.put("ssid", "s3");
        values.put("title", "西游记");
        values.put("bookType", 1);
        resolver.insert(BOOKS, values);
        // setup runs the activity through create, start and resume, so the list is filled before
        // it is read.
        BookShelf shelf = Robolectric.buildActivity(BookShelf.class,
                new Intent(app, BookShelf.class).putExtra("title", "我的书架")).setup().get();
        assertEquals("我的书架", shelf.getTitle().toString());
        ListView list = shelf.findViewById(R.id.lv_books);
        assertEquals("西游记", list.getAdapter().getItem(0));

        // The click goes through the list's item-click listener; shadowOf then yields the intent
        // passed to startActivity.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent read = shadowOf(shelf).getNextStartedActivity();
        assertEquals(AppConstants.ACTION_READ_BOOK, read.getAction());
        assertEquals("s3", read.getStringExtra("ssid"));
        // Resolving through the package manager checks that the manifest routes the read action to
        // the EPUB reader.
        assertEquals(EpubReaderActivity.class.getName(),
                app.getPackageManager().resolveActivity(read, 0).activityInfo.name);
    }

    @Test
    public void theReadIntentOfAMissingFileShowsTheAlertUnlessSilent() {
        BookShelf shelf = Robolectric.buildActivity(BookShelf.class).setup().get();
        Book book = new Book();
        book.ssid = "nope";
        book.bookType = 1;
        // A leading true suppresses the alert, so null comes back with no dialog; the two-argument
        // form also returns null but shows one.
        assertNull(BookFileUtil.buildReadIntent(true, shelf, book));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(BookFileUtil.buildReadIntent(shelf, book));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("文件不存在", shadowOf(alert).getMessage().toString());
    }

    @Test
    public void theReadIntentLooksInTheFolderItIsGiven() throws Exception {
        // A folder other than the books folder, with bookType 2; the file is found when that
        // folder is passed and not by the form without a folder.
        File folder = new File(app.getFilesDir(), "imported");
        Book book = new Book();
        book.ssid = "s4";
        book.bookType = 2;
        writeFile(BookFileUtil.getBookFile(folder, book), new byte[]{1});
        assertNotNull(BookFileUtil.buildReadIntent(folder, true, app, book));
        assertNull(BookFileUtil.buildReadIntent(true, app, book));
    }

    @Test
    public void searchTextBecomesALikePattern() {
        // Punctuation, spaces and full-width brackets separate the pieces, and % goes around and
        // between what remains; text made only of separators gives null.
        assertEquals("%a%b%", BookFileUtil.toSearchKeyword("a, b"));
        assertEquals("%红楼%梦%", BookFileUtil.toSearchKeyword("  红楼【梦】 "));
        assertNull(BookFileUtil.toSearchKeyword("!?, ."));
    }

    @Test
    public void theMd5CoversOnlyTheFirst1024Bytes() throws Exception {
        // Three 2000-byte files of zeros, b differing only at byte 1500 and c at byte 10; equal
        // MD5s for a and b and a different one for c show that only the first 1024 bytes are
        // hashed.
        byte[] a = new byte[2000];
        byte[] b = Arrays.copyOf(a, 2000);
        b[1500] = 1;
        byte[] c = Arrays.copyOf(a, 2000);
        c[10] = 1;
        File dir = app.getFilesDir();
        String md5 = BookFileUtil.computeFileMd5(writeFile(new File(dir, "a"), a));
        assertEquals(md5, BookFileUtil.computeFileMd5(writeFile(new File(dir, "b"), b)));
        assertNotEquals(md5, BookFileUtil.computeFileMd5(writeFile(new File(dir, "c"), c)));
    }

    @Test
    public void aSubjectDownloadJsonGivesABookWhoseSsidIsTheUrlsHash() {
        String json = "{\"downUrl\":\"https://dl.example/x.epub\",\"content\":{\"logopath\":\"https://img.example/c.png\","
                + "\"appname\":\"数学\",\"otherConfig\":{\"author\":\"张三\"}}}";
        Book book = BookFileUtil.parseBookFromJson(json);
        assertEquals("数学", book.title);
        assertEquals("张三", book.author);
        // The same JSON parsed twice gives the same ssid, shaped like a 32-digit lowercase hex
        // MD5.
        assertEquals(BookFileUtil.parseBookFromJson(json).ssid, book.ssid);
        assertTrue(book.ssid.matches("[0-9a-f]{32}"));
        // Without a content object no book is made.
        assertNull(BookFileUtil.parseBookFromJson("{\"downUrl\":\"x\"}"));
        // parseKeyFromJson drops the text up to and including the first underscore of key.
        assertEquals("abc_d", BookFileUtil.parseKeyFromJson("{\"key\":\"v1_abc_d\"}"));
    }

    @Test
    public void coversAreSavedFromAnEpubAndFromAPdf() throws Exception {
        File folder = new File(AppConstants.BOOKS_DIR, "c1");
        File epub = EpubReaderTest.makeEpub(new File(app.getFilesDir(), "tmp.epub"), new byte[]{1, 2});
        BookFileUtil.saveCoverFromEpub(epub.getAbsolutePath(), new EpubParser(), folder.getAbsolutePath());
        assertTrue(new File(folder, "Cover.jpg").length() > 0);
        // Saving the cover from an EPUB also removes the EPUB file itself.
        assertFalse(epub.exists());

        File pdfFolder = new File(AppConstants.BOOKS_DIR, "c2");
        // A minimal PDF with one 600 by 800 page, written as ISO-8859-1 so each character is one
        // byte.
        File pdf = writeFile(new File(pdfFolder, "c2.pdf"),
                "%PDF-1.4\n1 0 obj << /Type /Page /MediaBox [0 0 600 800] >> endobj\n".getBytes("ISO-8859-1"));
        BookFileUtil.saveCoverFromPdf(pdf, pdfFolder.getAbsolutePath(), app);
        assertTrue(new File(pdfFolder, "Cover.jpg").length() > 0);
    }
}
