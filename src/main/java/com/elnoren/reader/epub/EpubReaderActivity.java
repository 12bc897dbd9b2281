/*
 * The bookmarked position, the open book's data and the flat page list live here. They are shared
 * with PageAdapter through the ReaderHost and PageEventListener callbacks. Opening runs in order:
 * measure the pager, prepare the book, load its content, show the saved page, then read the stored
 * bookmarks. Each file starts as one FILE placeholder; reaching it counts its pages, and the page
 * list is rebuilt once the pager rests. Settings changes, catalog jumps and bookmark edits all end
 * by rebuilding the list through showPage().
 */
package com.elnoren.reader.epub;

import android.arch.lifecycle.Observer;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.bookshelf.util.BookFileUtil;
import com.elnoren.document.Book;
import com.elnoren.network.HttpClientFactory;
import com.elnoren.reader.CBook;
import com.elnoren.reader.CReader;
import com.elnoren.reader.R;
import com.elnoren.reader.bookreader.BookReaderListener;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.epub.nativeapi.EpubDocument;
import com.elnoren.reader.epub.nativeapi.ImageInfo;
import com.elnoren.reader.epub.nativeapi.WordInfo;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.util.BookMarkManager;
import com.elnoren.reader.epub.util.PageMarkUtils;
import com.elnoren.reader.epub.widget.PageView;
import com.elnoren.reader.util.FontUtil;
import com.elnoren.reader.util.ToastUtil;
import com.elnoren.util.AppConstants;
import com.elnoren.widget.CategoryPopupWindow;
import com.elnoren.widget.MuluAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The EPUB reader, opened by the read intent (AppConstants.ACTION_READ_BOOK, extra "bookInfo").
 * It prepares and opens the book through EpubLoader, shows its pages in a horizontal pager
 * (PageAdapter), counts a chapter's pages when the user reaches it, and offers the table of
 * contents, fonts, night colours, bookmarks (a double tap) and copying selected text.
 */
public class EpubReaderActivity extends AppCompatActivity implements ReaderHost, PageEventListener, BookReaderListener {
    static final String FONT_LIST_URL = "https://reader.elnoren.com/fonts/list";
    /**
     * Bookmark rows in the provider, keyed by the book id in ssid, with fileId, contentId, offset
     * and insertTime columns.
     */
    static final Uri BOOKMARKS_URI = Uri.parse("content://" + AppConstants.AUTHORITY + "/bookmarks");

    private final EpubLoader loader = new EpubLoader();
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final ReaderSettings settings = new ReaderSettings();
    /**
     * The flat list the adapter shows: every file's pages in file order. showPage() rebuilds it.
     */
    private final List<PageItem<EpubPage>> pages = new ArrayList<>();
    /**
     * Position 0 is always the default font, which is added before the server list is requested.
     */
    private final List<BookFont> fonts = new ArrayList<>();
    private List<BookMarks> bookMarks = new ArrayList<>();
    private CBook book;
    /**
     * The last position read, updated as pages come to rest; it also picks the current catalog
     * entry.
     */
    private Bookmark bookmark;
    private BookInfo bookInfo;
    private RecyclerView pageList;
    private LinearLayoutManager layoutManager;
    private PageAdapter adapter;
    private View readerBar;
    private View copyButton;
    private TextView messageText;
    private FontAdapter fontAdapter;
    private int fontPosition;
    /**
     * The page view holding the current selection, or null when nothing is selected.
     */
    private PageView selectingView;
    private WordInfo selectionStart;
    private WordInfo selectionEnd;
    /**
     * 0 when no handle is being dragged, 1 for the start handle, 2 for the end handle.
     */
    private int dragging;
    /** The listing of the pages after a chapter was counted, waiting for the pager to rest. */
    private Runnable pendingRefresh;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_reader_activity_epub);
        // The intent must carry a Book under "bookInfo"; its file gives the path and its title the
        // name.
        Book shelfBook = (Book) getIntent().getSerializableExtra("bookInfo");
        book = new CBook(BookFileUtil.getBookFile(shelfBook).getAbsolutePath(), shelfBook.title);
        settings.setStyle(0);
        pageList = findViewById(R.id.rv_pages);
        readerBar = findViewById(R.id.reader_bar);
        copyButton = findViewById(R.id.btn_copy);
        messageText = findViewById(R.id.tv_reader_message);
        ((TextView) findViewById(R.id.tv_book_title)).setText(shelfBook.title);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        pageList.setLayoutManager(layoutManager);
        // The snap helper makes each swipe settle on a single page.
        snapHelper.attachToRecyclerView(pageList);
        adapter = new PageAdapter(this);
        adapter.setConfig(this);
        adapter.setPageListener(this);
        adapter.setPages(pages);
        pageList.setAdapter(adapter);
        pageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Once the pager rests, the shown page becomes the saved position, and any page
                // listing put off during the swipe runs.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    rememberPosition();
                    refreshWhenIdle();
                }
            }
        });
        findViewById(R.id.btn_catalog).setOnClickListener(v -> showCatalog());
        findViewById(R.id.btn_font).setOnClickListener(v -> showFonts());
        findViewById(R.id.btn_night).setOnClickListener(v -> {
            // A copy of the old settings lets applySettings tell what changed.
            ReaderSettings old = settings.copy();
            settings.setStyle(settings.getStyle() == 3 ? 0 : 3);
            applySettings(old);
        });
        copyButton.setOnClickListener(v -> copySelection());
        // Posted so the pager has usually been laid out and has a size when the book opens.
        pageList.post(this::openBook);
    }

    @Override
    protected void onDestroy() {
        loader.clear();
        super.onDestroy();
    }

    private void openBook() {
        float density = getResources().getDisplayMetrics().density;
        int width = pageList.getWidth() > 0 ? pageList.getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = pageList.getHeight() > 0 ? pageList.getHeight() : getResources().getDisplayMetrics().heightPixels;
        // The page size goes to the engine in dp: a 1080-pixel-wide pager at density 3 gives a
        // width of 360.
        settings.setSize((int) (width / density), (int) (height / density));
        // Content is loaded only after preparation reports neither loading nor error.
        loader.prepareBook(getApplication(), this).observe(this, prepared -> {
            if (prepared.isError()) {
                messageText.setText(prepared.getMessage());
            } else if (!prepared.isLoading()) {
                loader.loadBookContent(getApplication(), this).observe(this, this::onContentLoaded);
            }
        });
    }

    private void onContentLoaded(PageItem<Object[]> item) {
        if (item.isError()) {
            // the engine opening nothing gives an error without a message
            messageText.setText(item.getMessage() != null ? item.getMessage() : "图书打开失败");
            return;
        }
        // A successful item holds the BookInfo at index 0 and the saved Bookmark at index 1.
        bookInfo = (BookInfo) item.getData()[0];
        bookmark = (Bookmark) item.getData()[1];
        showPage(bookmark.fileId, bookmark.pageNumber);
        loadBookMarks();
    }

    /** The user's bookmarks of this book (positions in the bookshelf provider), on their pages. */
    private void loadBookMarks() {
        final List<Bookmark> stored = new ArrayList<>();
        // A null cursor skips the loop; try-with-resources closes a cursor only when it is not
        // null.
        try (Cursor c = getContentResolver().query(BOOKMARKS_URI, null, "ssid=?", new String[]{book.getId()}, null)) {
            while (c != null && c.moveToNext()) {
                Bookmark mark = new Bookmark();
                mark.fileId = c.getInt(c.getColumnIndex("fileId"));
                mark.contentId = c.getInt(c.getColumnIndex("contentId"));
                mark.offset = c.getInt(c.getColumnIndex("offset"));
                stored.add(mark);
            }
        }
        // The loader maps each stored Bookmark instance to its page number, and the same instances
        // are used as keys below.
        loader.loadPageNumbers(stored).observe(this, item -> {
            if (item.isLoading()) {
                return;
            }
            List<BookMarks> marks = new ArrayList<>();
            for (Bookmark mark : stored) {
                marks.add(new BookMarks(mark.fileId, item.getData().get(mark)));
            }
            bookMarks = marks;
            adapter.setBookMarks(marks);
            adapter.notifyDataSetChanged();
        });
    }

    /** Sets a bookmark on the page, or removes the page's bookmarks. */
    private void toggleBookMark(EpubPage page) {
        int fileId = page.getFileInfo().getFileId();
        // A found bookmark removes every stored mark from this page's start up to, but not
        // including, the next page's start, comparing contentId first and offset second. Example:
        // with start (5, 120) and next (6, 40), the marks (5, 120), (5, 300) and (6, 10) are
        // removed, but (6, 40) is kept.
        if (BookMarkManager.getInstance().findBookMark(page, bookMarks) != null) {
            Bookmark start = EpubDocument.get().nativeGetBookmarkByPage(fileId, page.getPageNumber());
            Bookmark next = EpubDocument.get().nativeGetBookmarkByPage(fileId, page.getPageNumber() + 1);
            String where = "ssid=? and fileId=? and (contentId>? or (contentId=? and offset>=?))";
            List<String> args = new ArrayList<>(Arrays.asList(book.getId(), String.valueOf(fileId),
                    String.valueOf(start.contentId), String.valueOf(start.contentId), String.valueOf(start.offset)));
            // With no next page, the range runs to the end of the file.
            if (next != null) {
                where += " and (contentId<? or (contentId=? and offset<?))";
                args.addAll(Arrays.asList(String.valueOf(next.contentId), String.valueOf(next.contentId), String.valueOf(next.offset)));
            }
            getContentResolver().delete(BOOKMARKS_URI, where, args.toArray(new String[0]));
        } else {
            // A new mark stores the page's first content position rather than its page number,
            // which changes when the layout does.
            Bookmark start = EpubDocument.get().nativeGetBookmarkByPage(fileId, page.getPageNumber());
            ContentValues values = new ContentValues();
            values.put("ssid", book.getId());
            values.put("fileId", fileId);
            values.put("contentId", start.contentId);
            values.put("offset", start.offset);
            values.put("insertTime", System.currentTimeMillis());
            getContentResolver().insert(BOOKMARKS_URI, values);
        }
        // Reloading maps the stored positions back to page numbers and refreshes the adapter.
        loadBookMarks();
    }

    /** Lists the pages of all files again, and shows page pageNumber of file fileId. */
    private void showPage(int fileId, int pageNumber) {
        pages.clear();
        int position = 0;
        for (FileInfo file : bookInfo.getFiles()) {
            for (EpubPage page : file.getPages()) {
                // Matches a page of the wanted file: its placeholder while the file is not counted
                // yet, otherwise the page with that number. The last match wins, and with no match
                // the pager goes to position 0.
                if (file.getFileId() == fileId && (page.getPageType() == EpubPage.PageType.FILE || page.getPageNumber() == pageNumber)) {
                    position = pages.size();
                }
                pages.add(PageItem.ok(page));
            }
        }
        adapter.notifyDataSetChanged();
        layoutManager.scrollToPositionWithOffset(position, 0);
        // Saved right away, since a jump made by code leaves the idle listener silent.
        rememberPosition(position);
    }

    private void rememberPosition() {
        int position = layoutManager.findFirstCompletelyVisibleItemPosition();
        // Mid-swipe no page is fully visible, so the first partly visible one is used.
        rememberPosition(position < 0 ? layoutManager.findFirstVisibleItemPosition() : position);
    }

    private void rememberPosition(int position) {
        if (position < 0 || position >= pages.size() || pages.get(position).getData() == null) {
            return;
        }
        EpubPage page = pages.get(position).getData();
        // Only a counted page with content moves the saved position. Placeholders and index -1
        // pages leave it as it is, and so does a null answer from the engine.
        if (page.getPageType() == EpubPage.PageType.PAGE && page.getPageIndex() != -1) {
            Bookmark mark = EpubDocument.get().nativeGetBookmarkByPage(page.getFileInfo().getFileId(), page.getPageNumber());
            if (mark != null) {
                bookmark = mark;
            }
        }
    }

    /** The position of page pageNumber of file fileId in the pager, or -1. */
    int positionOf(int fileId, int pageNumber) {
        // Only counted pages match; a file still shown as a placeholder gives -1.
        for (int i = 0; i < pages.size(); i++) {
            EpubPage page = pages.get(i).getData();
            if (page != null && page.getFileInfo().getFileId() == fileId && page.getPageType() == EpubPage.PageType.PAGE
                    && page.getPageNumber() == pageNumber) {
                return i;
            }
        }
        return -1;
    }

    /** The page the pager shows most of, where it rests after a swipe; -1 for none. */
    int currentPosition() {
        View page = snapHelper.findSnapView(layoutManager);
        return page == null ? -1 : layoutManager.getPosition(page);
    }

    // ReaderHost

    @Override
    public CBook getBook() {
        return book;
    }

    @Override
    public ReaderSettings getReadSettings() {
        return settings;
    }

    @Override
    public Bookmark getBookmark() {
        return bookmark;
    }

    @Override
    public BookInfo getBookInfo() {
        return bookInfo;
    }

    // PageEventListener

    @Override
    public void loadPage(EpubPage page) {
        if (page.getPageType() == EpubPage.PageType.FILE) {
            final FileInfo file = page.getFileInfo();
            // forward is true when the placeholder sits at or after the page the pager rests on,
            // that is, when the user swiped forward into the file.
            final boolean forward = positionOfFile(file) >= currentPosition();
            // Status 1 marks the file as being counted; it goes back to 0 when counting ends, with
            // an error or not.
            file.setStatus(1);
            loader.loadFilePages(file).observe(this, item -> {
                if (!item.isLoading()) {
                    file.setStatus(0);
                    // If the pager now rests on another counted page, that page is shown again at
                    // its new position. Otherwise the new file opens on page 1 going forward, or
                    // on its last page going back, so swiping back into a 12-page file lands on
                    // page 12.
                    pendingRefresh = () -> {
                        EpubPage current = currentPosition() < 0 ? null : pages.get(currentPosition()).getData();
                        if (current != null && current != page && current.getPageType() == EpubPage.PageType.PAGE) {
                            showPage(current.getFileInfo().getFileId(), current.getPageNumber());
                        } else {
                            showPage(file.getFileId(), forward ? 1 : file.getPageCount());
                        }
                    };
                    refreshWhenIdle();
                }
            });
            return;
        }
        // Bitmap.createBitmap rejects a zero size, so an unmeasured pager still gets a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, pageList.getWidth()), Math.max(1, pageList.getHeight()), Bitmap.Config.ARGB_8888);
        // The engine draws into the bitmap and returns the page's layout, which is used later for
        // word selection and image taps.
        page.setPageInfo(EpubDocument.get().nativeDrawPage(page.getFileInfo().getFileId(), page.getPageNumber(), bitmap));
        page.setBitmap(bitmap);
        // Posted because RecyclerView refuses change notices during a layout pass; every position
        // holding this page is refreshed.
        pageList.post(() -> {
            for (int i = 0; i < pages.size(); i++) {
                if (pages.get(i).getData() == page) {
                    adapter.notifyItemChanged(i);
                }
            }
        });
    }

    /** Lists the pages again once the pager rests, so that a swipe still settling keeps its page. */
    private void refreshWhenIdle() {
        // Does nothing while the pager moves; the idle scroll listener calls it again once the
        // pager rests.
        if (pendingRefresh != null && pageList.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            Runnable refresh = pendingRefresh;
            pendingRefresh = null;
            refresh.run();
        }
    }

    private int positionOfFile(FileInfo file) {
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getData() != null && pages.get(i).getData().getFileInfo() == file) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public CharSequence getChapterTitle(EpubPage page) {
        String title = book.getTitle();
        if (bookInfo != null) {
            for (Catalog catalog : bookInfo.getCatalogs()) {
                // The title comes from the last catalog entry, in list order, whose file is at or
                // before the page's file. With catalogs at files 0, 3 and 7, a page of file 5 gets
                // the entry for file 3. With no match, the book title is used.
                if (catalog.fileId <= page.getFileInfo().getFileId()) {
                    title = catalog.title;
                }
            }
        }
        return title;
    }

    @Override
    public boolean isPagingFinished() {
        return getPagingProgress() >= 100;
    }

    /** The share of the book's files whose pages are counted. */
    @Override
    public float getPagingProgress() {
        if (bookInfo == null || bookInfo.getFiles().isEmpty()) {
            return 0;
        }
        int counted = 0;
        for (FileInfo file : bookInfo.getFiles()) {
            // A file counts once its first page is a PAGE, or when it has no pages at all.
            // Example: 8 of 10 files counted gives 80.
            if (file.getPages().isEmpty() || file.getPages().get(0).getPageType() == EpubPage.PageType.PAGE) {
                counted++;
            }
        }
        return counted * 100f / bookInfo.getFiles().size();
    }

    @Override
    public void recyclePage(EpubPage page) {
        if (page != null) {
            // Dropping the reference lets the bitmap be collected; the page is drawn again when
            // loadPage runs for it.
            page.setBitmap(null);
        }
    }

    @Override
    public boolean isSelecting() {
        return selectingView != null;
    }

    @Override
    public void onPageDown(PageView pageView, MotionEvent event) {
        PageMarkUtils utils = PageMarkUtils.getInstance(this);
        dragging = 0;
        // A drag can start only on a handle of the page view that already holds the selection;
        // elsewhere dragging stays 0.
        if (pageView == selectingView) {
            if (utils.containsStartHandle((int) event.getX(), (int) event.getY())) {
                dragging = 1;
            } else if (utils.containsEndHandle((int) event.getX(), (int) event.getY())) {
                dragging = 2;
            }
        }
    }

    /** Drags the start handle when the touch began on it, else the end of the selection. */
    @Override
    public void onSelectMove(PageView pageView, MotionEvent event) {
        PageMarkUtils utils = PageMarkUtils.getInstance(this);
        // The last argument tells the lookup which handle is moving.
        WordInfo word = utils.findHandleWordAt(event.getX(), event.getY(), pageView.getEpubPage().getPageInfo(), dragging == 1);
        if (word == null) {
            return;
        }
        if (dragging == 1) {
            selectionStart = word;
            utils.setStartWord(word);
        } else {
            selectionEnd = word;
            utils.setEndWord(word);
        }
        select(pageView);
    }

    @Override
    public void onSelectEnd(PageView pageView, MotionEvent event) {
        dragging = 0;
        // The copy button appears only when a selecting touch sequence ends.
        copyButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageSingleTap(PageView pageView, MotionEvent event) {
        if (isSelecting()) {
            clearSelection();
            return;
        }
        com.elnoren.reader.epub.nativeapi.PageInfo info = pageView.getEpubPage() == null ? null : pageView.getEpubPage().getPageInfo();
        float density = getResources().getDisplayMetrics().density;
        if (info != null) {
            for (ImageInfo image : info.imageArr) {
                // Image bounds are in dp and touches in pixels: at density 2, an image at x 20
                // with width 100 spans pixels 40 to 240.
                if (event.getX() >= image.x * density && event.getX() <= (image.x + image.width) * density
                        && event.getY() >= image.y * density && event.getY() <= (image.y + image.height) * density) {
                    PageMarkUtils.getInstance(this).saveImageAndShow(this, image.path);
                    return;
                }
            }
        }
        // A tap on no image shows or hides the reader bar.
        readerBar.setVisibility(readerBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPageDoubleTap(PageView pageView, MotionEvent event) {
        EpubPage page = pageView.getEpubPage();
        // Placeholders and pages without content never take a bookmark.
        if (page != null && page.getPageType() == EpubPage.PageType.PAGE && page.getPageIndex() != -1) {
            toggleBookMark(page);
        }
    }

    /** Selects the word under the finger. */
    @Override
    public void onPageLongPress(PageView pageView, MotionEvent event) {
        if (pageView.getEpubPage() == null || pageView.getEpubPage().getPageInfo() == null) {
            return;
        }
        PageMarkUtils utils = PageMarkUtils.getInstance(this);
        WordInfo word = utils.findWordAt(event.getX(), event.getY(), pageView.getEpubPage().getPageInfo());
        if (word == null) {
            return;
        }
        // Only one page view shows a selection at a time, so the previous one is cleared.
        if (selectingView != null && selectingView != pageView) {
            selectingView.setSelection(null);
        }
        selectionStart = word;
        selectionEnd = word;
        utils.setSelection(word, word);
        // Dragging 2 lets the moves that follow a long press extend the end of the selection.
        dragging = 2;
        select(pageView);
    }

    private void select(PageView pageView) {
        selectingView = pageView;
        int fileId = pageView.getEpubPage().getFileInfo().getFileId();
        // Both ends use this page's file, so a selection stays within one file; the user's puid is
        // stored with it.
        pageView.setSelection(new PageMark(fileId, selectionStart.contentId, selectionStart.offset,
                fileId, selectionEnd.contentId, selectionEnd.offset, CReader.get().getUserPuid()));
    }

    private void clearSelection() {
        if (selectingView != null) {
            selectingView.setSelection(null);
        }
        selectingView = null;
        copyButton.setVisibility(View.GONE);
    }

    private void copySelection() {
        String text = PageMarkUtils.getInstance(this).getSelectedText(selectingView);
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("book", text));
        ToastUtil.show(this, getString(R.string.lib_reader_copied));
        clearSelection();
    }

    @Override
    public boolean onPageScroll(PageView pageView, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Returning false leaves the scroll to the pager.
        return false;
    }

    // Table of contents

    private void showCatalog() {
        if (bookInfo == null) {
            return;
        }
        List<MuluAdapter.Entry> entries = new ArrayList<>();
        int current = 0;
        for (int i = 0; i < bookInfo.getCatalogs().size(); i++) {
            Catalog catalog = bookInfo.getCatalogs().get(i);
            entries.add(new MuluAdapter.Entry(catalog.title, catalog.level, 0, i));
            // The current entry is the last one whose file is at or before the bookmarked file;
            // with no bookmark it is entry 0.
            if (bookmark != null && catalog.fileId <= bookmark.fileId) {
                current = i;
            }
        }
        // Style 3, the night colours, gives the catalog read mode 1.
        int readMode = settings.getStyle() == 3 ? 1 : 0;
        View popupView = LayoutInflater.from(this).inflate(R.layout.lib_reader_popup_catalog, null);
        CategoryPopupWindow popup = new CategoryPopupWindow(this, readerBar, popupView);
        popup.setMuluAdapter(new MuluAdapter(this, entries, current, readMode));
        popup.setReadMode(readMode);
        popup.setReaderListener(this);
        popup.show();
    }

    /** Goes to the catalog entry pageInfo.pageNo. */
    @Override
    public void goToPage(PageInfo pageInfo) {
        // pageNo is an index into the catalog list, since showCatalog() numbered the entries by
        // their position.
        Catalog catalog = bookInfo.getCatalogs().get(pageInfo.pageNo);
        loader.loadCatalogBookmark(catalog).observe(this, item -> {
            if (item.isLoading() || item.isError()) {
                return;
            }
            // This takes two steps. The catalog entry gives a Bookmark at index 1, and that
            // bookmark gives the resolved Bookmark at index 0 and its page number at index 1.
            // Loading and error items are skipped.
            loader.loadPageNumber((Bookmark) item.getData()[1]).observe(this, number -> {
                if (!number.isLoading() && !number.isError()) {
                    Bookmark target = (Bookmark) number.getData()[0];
                    jumpTo(target.fileId, (Integer) number.getData()[1]);
                }
            });
        });
    }

    private void jumpTo(int fileId, int pageNumber) {
        // Files are looked up by position, so the file with id n must sit at index n, and a file's
        // page list must not be empty.
        FileInfo file = bookInfo.getFiles().get(fileId);
        // An uncounted file is counted first, so showPage() can find the numbered page.
        if (file.getPages().get(0).getPageType() == EpubPage.PageType.FILE) {
            loader.loadFilePages(file).observe(this, item -> {
                if (!item.isLoading()) {
                    showPage(fileId, pageNumber);
                }
            });
        } else {
            showPage(fileId, pageNumber);
        }
    }

    // Fonts

    private void showFonts() {
        if (fontAdapter == null) {
            // Built once, on first use. The default font entry has no object id and no file, and
            // the server list is appended after it.
            fonts.add(new BookFont(getString(R.string.lib_reader_default_font), "", "", 0, null));
            fontAdapter = new FontAdapter(fonts, getResources().getDisplayMetrics().density);
            fontAdapter.setOnFontSelectListener(this::selectFont);
            loadFontList();
        }
        View view = LayoutInflater.from(this).inflate(R.layout.lib_reader_popup_font, null);
        RecyclerView list = view.findViewById(R.id.rv_fonts);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(fontAdapter);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, and the height of the list. The
        // window is focusable, so outside taps and the back key close it.
        android.widget.PopupWindow popup = new android.widget.PopupWindow(view, -1, -2, true);
        popup.setOutsideTouchable(true);
        popup.showAtLocation(pageList, android.view.Gravity.BOTTOM, 0, 0);
    }

    private void loadFontList() {
        Request request = new Request.Builder().url(FONT_LIST_URL).build();
        // OkHttp calls back on a background thread, so toasts and list changes go through
        // runOnUiThread.
        HttpClientFactory.createDefaultClient().build().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> ToastUtil.show(EpubReaderActivity.this, getString(R.string.lib_reader_network_unconnected)));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // A failed status closes the body and leaves the list as it is.
                    response.close();
                    return;
                }
                final FontList list;
                try {
                    list = new Gson().fromJson(response.body().string(), new TypeToken<FontList>() {
                    }.getType());
                } catch (JsonParseException e) {
                    // Malformed JSON is ignored, and only the default font stays.
                    return;
                }
                runOnUiThread(() -> {
                    // A reply with no data field adds nothing.
                    if (list != null && list.data != null) {
                        fonts.addAll(list.data);
                        fontAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /** The font server's answer. */
    static class FontList {
        List<BookFont> data;
    }

    private void selectFont(int position) {
        BookFont font = fonts.get(position);
        ReaderSettings old = settings.copy();
        // Position 0 clears the font path. Any other position uses the local file named by object
        // id and suffix, such as "abc.ttf" for id abc and suffix ttf.
        settings.setFontPath(position == 0 ? null
                : FontUtil.getFontFile(this, font.getObjectId() + "." + font.getSuffix()).getAbsolutePath());
        fontPosition = position;
        fontAdapter.setSelectedPosition(position);
        fontAdapter.notifyDataSetChanged();
        applySettings(old);
    }

    int getFontPosition() {
        return fontPosition;
    }

    /** Re-lays out what the change needs: the current file again, or only the pictures for colours. */
    private void applySettings(ReaderSettings old) {
        // Before the book is loaded, a change is kept in the settings but not laid out.
        if (bookInfo == null) {
            return;
        }
        loader.updateSettings(getApplication(), this, old, settings.copy()).observe(this, item -> {
            if (item.isLoading()) {
                return;
            }
            FileInfo updated = (FileInfo) item.getData()[2];
            // No updated file means only the colours changed: bitmaps are dropped so each page is
            // drawn again, with the same page list.
            if (updated == null) {
                for (PageItem<EpubPage> page : pages) {
                    recyclePage(page.getData());
                }
                adapter.notifyDataSetChanged();
                return;
            }
            List<FileInfo> files = new ArrayList<>();
            for (FileInfo file : bookInfo.getFiles()) {
                // The re-laid-out file replaces its old entry, and every other file becomes a
                // placeholder, since its page count no longer fits the new settings.
                files.add(file.getFileId() == updated.getFileId() ? updated : placeholder(file.getFileId()));
            }
            bookInfo.setFiles(files);
            // The loader's item gives the position to return to at index 3. Bookmarks are reloaded
            // because their page numbers have moved.
            bookmark = (Bookmark) item.getData()[3];
            showPage(bookmark.fileId, bookmark.pageNumber);
            loadBookMarks();
        });
    }

    /**
     * An uncounted file: one FILE page, which loadPage() counts when the pager reaches it.
     */
    private static FileInfo placeholder(int fileId) {
        FileInfo file = new FileInfo();
        file.setFileId(fileId);
        EpubPage page = new EpubPage();
        page.setFileInfo(file);
        page.setType(EpubPage.PageType.FILE);
        file.getPages().add(page);
        return file;
    }
}
