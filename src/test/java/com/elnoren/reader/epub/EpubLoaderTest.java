/*
 * Drives EpubLoader through its two stages against a generated three-chapter EPUB and checks where
 * a stored bookmark opens. open must wait for prepareBook to finish before it calls
 * loadBookContent. The content array from loadBookContent carries the opened bookmark at index 1.
 * The tests check that a page past a chapter's end is clamped, that an unknown file falls back to
 * the first page, that the stored bookmark keeps its values, and that a .pdzx book fails without a
 * certificate.
 */
package com.elnoren.reader.epub;

import static com.elnoren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.arch.lifecycle.LiveData;

import com.elnoren.reader.CBook;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.EpubDocument;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EpubLoaderTest {
    private Application app;
    private final EpubLoader loader = new EpubLoader();
    private CBook book;
    private final ReaderSettings settings = new ReaderSettings();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File file = EpubReaderTest.makeEpub(new File(app.getFilesDir(), "b.epub"), new byte[]{1});
        book = new CBook(file.getAbsolutePath(), "远方");
        // Every host from host() hands these settings, a 320x480 page and style 0, to the loader.
        settings.setSize(320, 480);
        settings.setStyle(0);
    }

    /**
     * Polls until the LiveData holds an item that is no longer loading, then returns its payload.
     * An error item also ends the wait, as the pdzx test relies on.
     */
    private <T> T await(LiveData<PageItem<T>> data) throws Exception {
        waitFor(() -> data.getValue() != null && !data.getValue().isLoading());
        return data.getValue().getData();
    }

    /**
     * The host always returns null for BookInfo. stored may be null, which means there is no saved
     * position.
     */
    private ReaderHost host(Bookmark stored) {
        return new ReaderHost() {
            public CBook getBook() {
                return book;
            }

            public ReaderSettings getReadSettings() {
                return settings;
            }

            public Bookmark getBookmark() {
                return stored;
            }

            public BookInfo getBookInfo() {
                return null;
            }
        };
    }

    private Bookmark open(Bookmark stored) throws Exception {
        ReaderHost host = host(stored);
        await(loader.prepareBook(app, host));
        Object[] content = await(loader.loadBookContent(app, host));
        // Index 1 of the loaded content holds the bookmark the book was opened at.
        return (Bookmark) content[1];
    }

    @Test
    public void aStoredPageNumberPastTheChaptersEndIsClampedAndTheStoredBookmarkIsKept() throws Exception {
        Bookmark stored = new Bookmark();
        stored.fileId = 1;
        stored.pageNumber = 99;
        Bookmark opened = open(stored);
        assertEquals(1, opened.fileId);
        // File 1 is chapter 2, whose 60 paragraphs take up several pages. Stored page 99 is past
        // its end, so it comes back as pages, the chapter's last page.
        int pages = EpubDocument.get().nativeGetPageCountByFile(1);
        assertTrue(pages > 1);
        assertEquals(pages, opened.pageNumber);
        // The stored bookmark still says 99, so the clamp is not written back into it.
        assertEquals(99, stored.pageNumber);
    }

    @Test
    public void aStoredBookmarkInAFileTheBookDoesNotHaveOpensTheFirstPage() throws Exception {
        Bookmark stored = new Bookmark();
        stored.fileId = 7;
        stored.pageNumber = 3;
        Bookmark opened = open(stored);
        // The book has only files 0 to 2, so file 7 falls back to file 0. Page numbers start at 1.
        assertEquals(0, opened.fileId);
        assertEquals(1, opened.pageNumber);
        assertEquals(7, stored.fileId);
    }

    @Test
    public void aPdzxBookDoesNotOpenWithoutItsCertificate() throws Exception {
        // Only the name differs from the book made in setUp, so the .pdzx extension is what makes
        // prepareBook fail here.
        File pdzx = EpubReaderTest.makeEpub(new File(app.getFilesDir(), "b.pdzx"), new byte[]{1});
        book = new CBook(pdzx.getAbsolutePath(), "远方");
        LiveData<PageItem<Boolean>> prepared = loader.prepareBook(app, host(null));
        await(prepared);
        // The failure comes back as an error item carrying the fixed failure message, not as an
        // exception.
        assertTrue(prepared.getValue().isError());
        assertEquals("图书打开失败", prepared.getValue().getMessage());
    }
}
