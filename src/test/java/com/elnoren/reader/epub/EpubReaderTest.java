/*
 * Exercises the EPUB reader screen end to end under Robolectric, driving it with touch events,
 * clicks and popups. setUp starts the StubServer, writes a generated book at the shelf's file
 * location and launches EpubReaderActivity with the shelf's read intent. It then waits until the
 * pager's current page has page info, so every test starts on the first page with its layout
 * ready. The helpers find the current item through the reader's position. Tests cover lazy chapter
 * paging, selection and copying, bookmarks, pictures, the catalog, night colours, an unreadable
 * file, and the font list.
 */
package com.elnoren.reader.epub;

import static com.elnoren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.bookshelf.util.BookFileUtil;
import com.elnoren.document.Book;
import com.elnoren.reader.R;
import com.elnoren.reader.epub.nativeapi.WordInfo;
import com.elnoren.reader.epub.widget.PageView;
import com.elnoren.util.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EpubReaderTest {
    static final String CHAPTER_1 = "第一章 开端";
    static final String CHAPTER_2 = "第二章 远行";
    private Application app;
    private EpubReaderActivity reader;

    /** Writes an EPUB of three chapters (the second long enough for several pages) and a picture. */
    public static File makeEpub(File file, byte[] picture) throws IOException {
        // FileOutputStream does not create missing parent folders, so they are made first.
        file.getParentFile().mkdirs();
        StringBuilder longText = new StringBuilder();
        // Sixty paragraphs make chapter 2 long enough to span several pages.
        for (int i = 0; i < 60; i++) {
            longText.append("<p>这是第").append(i).append("段，讲一段很长的路。The road goes on and on.</p>");
        }
        StringBuilder poem = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            poem.append("春眠不觉晓，处处闻啼鸟。");
        }
        // c3 is written before c2, so chapter order in the tests comes from the spine in
        // content.opf, not from zip order.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, "mimetype", "application/epub+zip");
            put(zip, "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>");
            put(zip, "OEBPS/content.opf", "<package><metadata><dc:title>远方</dc:title><dc:creator>李白</dc:creator>"
                    + "<meta name=\"cover\" content=\"pic\"/></metadata><manifest>"
                    + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                    + "<item id=\"c1\" href=\"text/c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c2\" href=\"text/c2.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c3\" href=\"text/c3.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"pic\" href=\"images/pic.png\" media-type=\"image/png\"/>"
                    + "</manifest><spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/><itemref idref=\"c3\"/></spine></package>");
            // The second navPoint targets anchor a, the id on c2's heading, so a catalog jump
            // lands on that chapter's first page.
            put(zip, "OEBPS/toc.ncx", "<ncx><navMap>"
                    + "<navPoint id=\"n1\"><navLabel><text>" + CHAPTER_1 + "</text></navLabel><content src=\"text/c1.xhtml\"/></navPoint>"
                    + "<navPoint id=\"n2\"><navLabel><text>" + CHAPTER_2 + "</text></navLabel><content src=\"text/c2.xhtml#a\"/></navPoint>"
                    + "<navPoint id=\"n3\"><navLabel><text>第三章 归来</text></navLabel><content src=\"text/c3.xhtml\"/></navPoint>"
                    + "</navMap></ncx>");
            put(zip, "OEBPS/text/c1.xhtml", "<html><head><title>c1</title></head><body><h1>" + CHAPTER_1 + "</h1>"
                    + "<p>" + poem + "</p><p>Hello reader, welcome.</p><img src=\"../images/pic.png\"/></body></html>");
            put(zip, "OEBPS/text/c3.xhtml", "<html><body><h1>第三章 归来</h1><p>完。</p></body></html>");
            put(zip, "OEBPS/text/c2.xhtml", "<html><body><h1 id=\"a\">" + CHAPTER_2 + "</h1>" + longText + "</body></html>");
            // The picture bytes are written unchanged, unlike put's UTF-8 text, so the tap test
            // can check the extracted file's exact length.
            zip.putNextEntry(new ZipEntry("OEBPS/images/pic.png"));
            zip.write(picture);
        }
        return file;
    }

    /**
     * putNextEntry closes the previous entry, and the try-with-resources in makeEpub closes the
     * last one.
     */
    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The tests pass this record to BookFileUtil for both the file location and the read intent.
     */
    static Book shelfBook(String ssid) {
        Book book = new Book();
        book.ssid = ssid;
        book.title = "远方";
        book.bookType = 1;
        return book;
    }

    @Before
    public void setUp() throws Exception {
        // The server starts before the activity, so requests the reader makes, such as the font
        // list, get an answer.
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        Book book = shelfBook("e1");
        makeEpub(BookFileUtil.getBookFile(book), new byte[]{1, 2, 3});
        Intent intent = BookFileUtil.buildReadIntent(true, app, book);
        reader = Robolectric.buildActivity(EpubReaderActivity.class, intent).setup().visible().get();
        // Pagination finishes asynchronously. Without this wait, the tests would read a page that
        // has no page info yet.
        waitFor(() -> currentPageView() != null && currentPageView().getEpubPage() != null
                && currentPageView().getEpubPage().getPageInfo() != null);
    }

    private RecyclerView pager() {
        return reader.findViewById(R.id.rv_pages);
    }

    private View currentItem() {
        // The holder is null until the item at the reader's position is laid out. The helpers then
        // return null and the waits keep polling.
        RecyclerView.ViewHolder holder = pager().findViewHolderForAdapterPosition(reader.currentPosition());
        return holder == null ? null : holder.itemView;
    }

    private PageView currentPageView() {
        View item = currentItem();
        return item == null ? null : (PageView) item.findViewById(R.id.page_view);
    }

    /**
     * Reads a label inside the current page item, such as the chapter title or page number. It
     * assumes the item is already laid out.
     */
    private String currentText(int id) {
        return ((TextView) currentItem().findViewById(id)).getText().toString();
    }

    /**
     * Down time and event time are both set to now. obtain takes the event from a shared pool, so
     * it is recycled after dispatch.
     */
    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private PopupWindow latestPopup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    @Test
    public void anEpubOpensAndShowsItsFirstPageWithTheChapterTitle() {
        assertEquals(CHAPTER_1, currentText(R.id.tv_chapter));
        // the last chapter is counted only when the reader gets there
        assertTrue(currentText(R.id.tv_page_number).startsWith("分页中"));
        // Paging stays unfinished until the last chapter has been counted.
        assertFalse(reader.isPagingFinished());
        WordInfo first = currentPageView().getEpubPage().getPageInfo().textInfo.lineArr[0].firstWordInfo();
        assertEquals("第", first.toWord());
    }

    @Test
    public void theNextChapterIsPaginatedWhenTheUserPagesIntoIt() throws Exception {
        // Scrolling to the last item brings the reader to where chapter 3 gets counted. The item
        // count can only grow as chapter 3 turns into pages.
        int before = pager().getAdapter().getItemCount();
        pager().scrollToPosition(before - 1);
        waitFor(() -> reader.isPagingFinished());
        assertTrue(pager().getAdapter().getItemCount() >= before);
        // Chapter 3 starts as a single FILE-type entry. Once it is paginated, its first entry is a
        // PAGE.
        assertEquals(EpubPage.PageType.PAGE, reader.getBookInfo().getFiles().get(2).getPages().get(0).getPageType());
    }

    @Test
    public void aSwipeKeepsItsPageWhenTheNextChapterIsCountedMeanwhile() throws Exception {
        // The FileInfo is kept before the swipe so that the same object can be watched while its
        // pages are filled in.
        FileInfo last = reader.getBookInfo().getFiles().get(2);
        // end is the index of chapter 2's last page. For example, 2 pages in file 0 and 5 in file
        // 1 give 2 + 5 - 1 = 6, so scrolling to 5 shows its second-to-last page.
        int end = reader.getBookInfo().getFiles().get(0).getPages().size() + reader.getBookInfo().getFiles().get(1).getPages().size() - 1;
        pager().scrollToPosition(end - 1);
        // Idling lets the scroll and layout run. Chapter 3 is still uncounted, as the next assert
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EpubPage.PageType.FILE, last.getPages().get(0).getPageType());
        // the finger drags the chapter's last page in; drawn, it has the next chapter counted
        long down = SystemClock.uptimeMillis();
        // Seven events run from x=300 down to 60 in 40 px steps: the first is a DOWN and the rest
        // are MOVEs. Each event is timed 2 ms per pixel after the down, for example 480 ms at
        // x=60.
        for (int x = 300; x >= 60; x -= 40) {
            MotionEvent event = MotionEvent.obtain(down, down + (300 - x) * 2, x == 300 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, 200, 0);
            pager().dispatchTouchEvent(event);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The wait ends when chapter 3's first entry is a PAGE and its status reads 0. The
        // DRAGGING check that follows shows this happened while the finger was still down.
        waitFor(() -> last.getPages().get(0).getPageType() == EpubPage.PageType.PAGE && last.getStatus() == 0);
        assertEquals(RecyclerView.SCROLL_STATE_DRAGGING, pager().getScrollState());
        // the finger rests, then lets go: the pager settles on the nearer page
        pager().dispatchTouchEvent(MotionEvent.obtain(down, down + 2000, MotionEvent.ACTION_MOVE, 60, 200, 0));
        pager().dispatchTouchEvent(MotionEvent.obtain(down, down + 2000, MotionEvent.ACTION_UP, 60, 200, 0));
        waitFor(() -> pager().getScrollState() == RecyclerView.SCROLL_STATE_IDLE && currentPageView() != null
                && currentPageView().getEpubPage() != null && currentPageView().getEpubPage().getPageInfo() != null);
        // The pager must still show chapter 2's last page, file 1 at a page number equal to its
        // page count. Counting chapter 3 mid-drag must not shift the page under the finger.
        assertEquals(1, currentPageView().getEpubPage().getFileInfo().getFileId());
        assertEquals(reader.getBookInfo().getFiles().get(1).getPageCount(), currentPageView().getEpubPage().getPageNumber());
    }

    @Test
    public void aLongPressSelectsAWordTheHandleDragsTheSelectionAndItsTextIsCopied() throws Exception {
        PageView page = currentPageView();
        com.elnoren.reader.epub.nativeapi.TextLineInfo[] lines = page.getEpubPage().getPageInfo().textInfo.lineArr;
        WordInfo word = lines[1].wordArr[0];
        // Word coordinates are multiplied by density to get touch pixels. The +0.5 and +1 offsets
        // put the touch just inside the word's box.
        float density = app.getResources().getDisplayMetrics().density;
        touch(page, MotionEvent.ACTION_DOWN, (word.x + 0.5f) * density, (word.y + 1) * density);
        // One second of looper time lets the long-press timeout fire, which starts selection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(page.isSelecting());
        // the selection is dragged to the first word of the next paragraph, two lines below
        WordInfo end = lines[3].wordArr[0];
        assertEquals("Hello ", end.toWord());
        touch(page, MotionEvent.ACTION_MOVE, (end.x + 0.5f) * density, (end.y + 1) * density);
        touch(page, MotionEvent.ACTION_UP, (end.x + 0.5f) * density, (end.y + 1) * density);
        View copy = reader.findViewById(R.id.btn_copy);
        assertEquals(View.VISIBLE, copy.getVisibility());
        copy.performClick();

        StringBuilder expected = new StringBuilder("\u3000");
        for (int i = 1; i <= 2; i++) {
            for (WordInfo w : lines[i].wordArr) {
                expected.append(w.toWord());
            }
        }
        expected.append("\n\u3000Hello ");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(expected.toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying ends selection mode.
        assertFalse(page.isSelecting());
    }

    @Test
    public void aDoubleTapSetsABookmarkOnThePageAndAnotherRemovesIt() throws Exception {
        PageView page = currentPageView();
        View icon = currentItem().findViewById(R.id.bookMarkIconIv);
        assertEquals(View.INVISIBLE, icon.getVisibility());
        // The PageView is looked up again for the second double tap because the item may be
        // rebound after the first.
        doubleTap(page);
        waitFor(() -> currentItem().findViewById(R.id.bookMarkIconIv).getVisibility() == View.VISIBLE);
        doubleTap(currentPageView());
        waitFor(() -> currentItem().findViewById(R.id.bookMarkIconIv).getVisibility() == View.INVISIBLE);
    }

    /**
     * Two DOWN/UP pairs at (5, 5), each followed by 100 ms of looper time, stay within the
     * double-tap window, so they count as one double tap.
     */
    private void doubleTap(View view) {
        for (int i = 0; i < 2; i++) {
            touch(view, MotionEvent.ACTION_DOWN, 5, 5);
            touch(view, MotionEvent.ACTION_UP, 5, 5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void aTapOnAPictureShowsIt() throws Exception {
        PageView page = currentPageView();
        com.elnoren.reader.epub.nativeapi.ImageInfo image = page.getEpubPage().getPageInfo().imageArr[0];
        float density = app.getResources().getDisplayMetrics().density;
        // Aims at the centre of the page's first picture, scaled to pixels like the word
        // coordinates.
        float x = (image.x + image.width / 2f) * density;
        float y = (image.y + image.height / 2f) * density;
        touch(page, MotionEvent.ACTION_DOWN, x, y);
        touch(page, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent show = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), show.getComponent().getClassName());
        // The file handed to ShowImageActivity holds exactly the 3 bytes setUp wrote into the
        // EPUB.
        assertEquals(3, new File(show.getStringExtra("filePath")).length());
    }

    @Test
    public void aTapInTheTableOfContentsGoesToThatChapter() throws Exception {
        reader.findViewById(R.id.btn_catalog).performClick();
        PopupWindow popup = latestPopup();
        ListView catalog = popup.getContentView().findViewById(R.id.Cataloglist);
        // There is one row per navPoint in toc.ncx, and row 1 is the second chapter.
        assertEquals(3, catalog.getAdapter().getCount());
        assertEquals(CHAPTER_2, ((TextView) catalog.getAdapter().getView(1, null, catalog)).getText().toString());
        // Clicking a row closes the popup and starts an asynchronous jump, so the test then waits
        // for file 1 to have page info.
        catalog.performItemClick(catalog.getAdapter().getView(1, null, catalog), 1, 1);
        assertFalse(popup.isShowing());
        waitFor(() -> currentPageView() != null && currentPageView().getEpubPage() != null
                && currentPageView().getEpubPage().getFileInfo().getFileId() == 1
                && currentPageView().getEpubPage().getPageInfo() != null);
        // The toc entry targets the anchor on chapter 2's heading, so the jump lands on page 1 of
        // file 1.
        assertEquals(1, currentPageView().getEpubPage().getPageNumber());
        assertEquals(CHAPTER_2, currentText(R.id.tv_chapter));
    }

    @Test
    public void atNightTheTableOfContentsHasNightColours() {
        // Night mode is switched on before the catalog opens, so the popup is created with night
        // colours.
        reader.findViewById(R.id.btn_night).performClick();
        reader.findViewById(R.id.btn_catalog).performClick();
        ListView catalog = latestPopup().getContentView().findViewById(R.id.Cataloglist);
        assertEquals(app.getColor(R.color.read_catalog_bg_night), ((ColorDrawable) catalog.getBackground()).getColor());
        assertEquals(app.getColor(R.color.lib_reader_page_text_night),
                ((TextView) catalog.getAdapter().getView(2, null, catalog)).getCurrentTextColor());
    }

    @Test
    public void aFileThatIsNotAnEpubSaysTheBookCannotOpen() throws Exception {
        Book book = shelfBook("e2");
        File file = BookFileUtil.getBookFile(book);
        file.getParentFile().mkdirs();
        // Plain text is not a zip archive, so this book cannot be opened.
        java.nio.file.Files.write(file.toPath(), "not a book".getBytes(StandardCharsets.UTF_8));
        EpubReaderActivity broken = Robolectric.buildActivity(EpubReaderActivity.class,
                BookFileUtil.buildReadIntent(true, app, book)).setup().visible().get();
        TextView message = broken.findViewById(R.id.tv_reader_message);
        // The failure shows up as the fixed message in tv_reader_message, not as a crash.
        waitFor(() -> "图书打开失败".equals(message.getText().toString()));
    }

    @Test
    public void aFontListAnswerThatIsAnErrorPageLeavesTheDefaultFontAndDoesNotCrashTheApp() throws Exception {
        StubServer server = StubServer.start();
        final boolean[] answered = {false};
        final Throwable[] crash = {null};
        // Uncaught exceptions from any thread, including the HTTP client's, are recorded instead
        // of thrown. The previous handler is restored in finally.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        // route returns the handler it replaces, so finally can put the normal /fonts/list answer
        // back for later tests.
        StubServer.Route original = server.route("/fonts/list", request -> {
            answered[0] = true;
            return new StubServer.Response(502, "text/html", "<html><body>Bad Gateway</body></html>");
        });
        try {
            reader.findViewById(R.id.btn_font).performClick();
            waitFor(() -> answered[0]);
            // The HTTP client's thread handles the answer just after it is sent.
            long end = System.currentTimeMillis() + 1000;
            // Polls for up to a second, idling the main looper so that posted callbacks also run.
            // It stops as soon as a crash is recorded.
            while (crash[0] == null && System.currentTimeMillis() < end) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.route("/fonts/list", original);
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        // The crash's text is used as the message, so a failure shows what was thrown.
        assertNull(String.valueOf(crash[0]), crash[0]);
        RecyclerView fonts = latestPopup().getContentView().findViewById(R.id.rv_fonts);
        // After the failed fetch, only one row remains, the default font.
        assertEquals(1, fonts.getAdapter().getItemCount());
    }

    @Test
    public void aFontIsDownloadedAndSelectedAndThePagesAreLaidOutWithIt() throws Exception {
        reader.findViewById(R.id.btn_font).performClick();
        RecyclerView fonts = latestPopup().getContentView().findViewById(R.id.rv_fonts);
        // With the normal answer, three rows appear. Position 0, the default font, is selected.
        waitFor(() -> fonts.getAdapter().getItemCount() == 3);
        // The popup's RecyclerView is measured and laid out by hand so that view holders exist for
        // findViewHolderForAdapterPosition.
        fonts.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        fonts.layout(0, 0, 480, 800);
        View row = fonts.findViewHolderForAdapterPosition(1).itemView;
        // Clicking a font that has not been downloaded leaves the selection at position 0.
        row.performClick();
        assertEquals(0, reader.getFontPosition());
        row.findViewById(R.id.downloadIv).performClick();
        File file = new File(app.getFilesDir(), "reader/fonts/f1.ttf");
        waitFor(() -> row.findViewById(R.id.downloadIv).getVisibility() == View.GONE);
        // The download writes 48 * 1024 = 49152 bytes, and BookFontDao then holds a record for f1.
        assertEquals(48 * 1024, file.length());
        assertNotNull(com.elnoren.reader.epub.db.BookFontDao.getInstance(app).findFont("f1"));

        // Once the font is downloaded, a click selects position 1 and makes its path getZhFontPath
        // in the settings. The pages are laid out again with it.
        row.performClick();
        assertEquals(1, reader.getFontPosition());
        assertEquals(file.getAbsolutePath(), reader.getReadSettings().getZhFontPath());
        waitFor(() -> currentPageView() != null && currentPageView().getEpubPage() != null
                && currentPageView().getEpubPage().getPageInfo() != null);
        // The new layout keeps the reader on the first chapter.
        assertEquals(CHAPTER_1, currentText(R.id.tv_chapter));
    }
}
