/*
 * Opens a book in the native EpubDocument engine, extracting pdzx books to an EPUB file first, and
 * divides it into files, pages and catalog entries. Each public method wraps one job in an
 * AsyncLoadTask whose load result, a PageItem, comes back through the LiveData that execute
 * returns. All native work goes through EpubDocument.get(): loadBookContent sets the cache dir,
 * fonts, layout, colours and text level there before opening the document, and the other loaders
 * then ask it for page counts, page numbers and catalogs. prepareBook must finish first, because
 * it sets the book id and, for pdzx, the unzip path that loadBookContent reads.
 */
package com.elnoren.reader.epub;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.Log;

import com.elnoren.reader.CBook;
import com.elnoren.reader.CReader;
import com.elnoren.reader.ReaderPaths;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.epub.nativeapi.EpubDocument;
import com.elnoren.reader.epub.nativeapi.EpubInfo;
import com.elnoren.reader.util.FileUtil;
import com.elnoren.reader.util.FontUtil;
import com.elnoren.reader.util.ListUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every method follows one pattern: build a task, register it with track, execute it with its
 * input, and untrack it in its own onFinished once it has finished.
 */
public class EpubLoader extends BaseRepository {
    private static final String TAG = "EPUB_READER";

    /**
     * Resolves the book file, stores its hash as the book id, and for pdzx books makes sure an
     * extracted EPUB exists. The result is ok(true) when the book can be opened and an error
     * carrying false otherwise.
     */
    public LiveData<PageItem<Boolean>> prepareBook(final Application application, final ReaderHost readerHost) {
        AsyncLoadTask<Object[], Boolean> loadTask = new AsyncLoadTask<Object[], Boolean>() {
            @NonNull
            @Override
            protected PageItem<Boolean> load(Object[] params) {
                PageItem<Boolean> pageItem;
                Application application = (Application) params[0];
                ReaderHost host = (ReaderHost) params[1];
                try{
                    CBook book = host.getBook();
                    String bookPath = book.getPath();
                    File bookFile = new File(bookPath);
                    boolean success = false;
                    if(bookFile.exists()&&bookFile.isFile()){
                        // The hash becomes the book id, which later names the extracted EPUB and
                        // the per-book cache dir in loadBookContent, so the same file content
                        // always maps to the same paths.
                        String bookHash = FileUtil.computeHash(bookFile, 4*1024*1024);
                        host.getBook().setId(bookHash);
                        if(book.getFormat().isPdzx()){
                            File outPutDirectory = ReaderPaths.getPdzxDir(application);
                            if(!outPutDirectory.exists()){
                                outPutDirectory.mkdirs();
                            }
                            File epubBookFile = new File(outPutDirectory, book.getId()+".epub");
                            // An existing id.epub is reused without extracting again, because only
                            // a finished extraction is ever renamed to that name.
                            if(epubBookFile.exists()){
                                success = true;
                            }else{
                                // Extraction writes to id.tmp and renames it only on success, so
                                // an interrupted run can never leave a partial .epub that the
                                // exists check above would accept; a leftover .tmp from such a run
                                // is deleted first.
                                File tempFile = new File(outPutDirectory, book.getId()+".tmp");
                                if(tempFile.exists()){
                                    tempFile.delete();
                                }
                                success = CReader.get().getCallback().unzipPdzx(application, bookFile, tempFile);
                                if(success){
                                    // A failed rename counts as a failure of the whole open, and
                                    // no unzip path is set.
                                    success = tempFile.renameTo(epubBookFile);
                                }
                            }
                            if(success){
                                book.setUnzipPath(epubBookFile.getAbsolutePath());
                                pageItem = PageItem.ok(true);
                            }else{
                                pageItem = PageItem.error("图书打开失败", false);
                            }
                        }else{
                            // Plain EPUB books are opened later straight from getPath(), so no
                            // unzip path is needed here.
                            pageItem = PageItem.ok(true);
                        }
                    }else{
                        pageItem = PageItem.error("图书不存在", false);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    // Any exception, including one thrown by the pdzx callback, becomes an error
                    // result. Its message may be null.
                    pageItem = PageItem.error(e.getMessage(), false);
                }
                return pageItem;
            }

            @Override
            protected void onFinished() {
                untrack(this);
            }
        };
        track(loadTask);
        return loadTask.execute(new Object[]{application, readerHost});
    }

    /**
     * Configures the native engine, opens the document and builds the BookInfo skeleton. Only the
     * file holding the host's last bookmark is fully paginated. On success the data is {bookInfo,
     * bookmark copy with its page number resolved}. On failure it is null, with the message from
     * the first failing step.
     */
    public LiveData<PageItem<Object[]>> loadBookContent(final Application application, final ReaderHost readerHost){
        AsyncLoadTask<Object[],Object[]> loadTask = new AsyncLoadTask<Object[], Object[]>() {
            @NonNull
            @Override
            protected PageItem<Object[]> load(Object[] params) {
                PageItem<Object[]> pageItem = null;
                try{
                    Application application = (Application)params[0];
                    ReaderHost readerHost = (ReaderHost)params[1];
                    CBook book = readerHost.getBook();
                    BookInfo bookInfo = new BookInfo();
                    Object bookmarkObj = null;// 书签对象
                    EpubInfo epubInfo = null;

                    // The engine cache lives in a directory keyed by the book id that prepareBook
                    // set, so prepareBook must have run for this host's book.
                    File epubCacheDir = ReaderPaths.getBookCacheDir(application, book.getId());
                    if(!epubCacheDir.exists()){
                        epubCacheDir.mkdirs();
                    }
                    EpubDocument.get().nativeSetCacheDir(epubCacheDir.getAbsolutePath());

                    ReaderSettings readerSettings = readerHost.getReadSettings();
                    String zhFontPath = FontUtil.getFontPath(application, readerSettings.getZhFontPath());
                    String enFontPath = FontUtil.getFontPath(application, readerSettings.getEnFontPath());
                    // A configured font that is empty or whose file is missing falls back to the
                    // default for its language.
                    if (ListUtil.isEmpty(zhFontPath) || !new File(zhFontPath).exists()) {
                        zhFontPath = FontUtil.getDefaultFontPath(application, FontUtil.Language.ZH);
                    }
                    if(ListUtil.isEmpty(enFontPath)||!new File(enFontPath).exists()){
                        enFontPath = FontUtil.getDefaultFontPath(application, FontUtil.Language.EN);
                    }
                    // A missing English font reuses the Chinese one. A missing Chinese font stops
                    // everything below with a font error.
                    if(enFontPath == null){
                        enFontPath = zhFontPath;
                    }
                    String errorMessage = null;
                    if(zhFontPath == null){
                        errorMessage = "字体设置失败";
                    }else{
                        // Each native setter returns 0 on success. The first nonzero value records
                        // its message and skips all later steps, so epubInfo stays null. For
                        // example, a nativeLayout result of -1 means no colours, no text level and
                        // no open call, and the task ends with the layout error.
                        int i = EpubDocument.get().nativeSetFontResource(new String[]{zhFontPath, enFontPath});
                        if(i!=0){
                            errorMessage = "字体设置失败";
                        }else{
                            Rect pageRect = readerSettings.getPageRect();
                            i = EpubDocument.get().nativeLayout(readerSettings.getWidth(), readerSettings.getHeight(), pageRect.left, pageRect.top, pageRect.right, pageRect.bottom, readerSettings.getLayoutFlag());
                            if(i!=0){
                                errorMessage = "页面绘制区域设置失败";
                            }else{
                                i = EpubDocument.get().nativeSetBackgroundColor(readerSettings.getBackgroundColor());
                                // The foreground colour is applied only when nonzero and its
                                // result is not checked. Only the background colour's return value
                                // decides the error below.
                                if(readerSettings.getForegroundColor()!=0){
                                    EpubDocument.get().nativeSetForegroundColor(readerSettings.getForegroundColor());
                                }
                                if(i!=0){
                                    errorMessage = "背景颜色设置失败";
                                }else{
                                    epubInfo = null;
                                    i = EpubDocument.get().nativeSetTextLevel(readerSettings.getTextLevel());
                                    if(i!=0){
                                        errorMessage = "字体级别设置失败";
                                    }else{
                                        // pdzx books open from the extracted file that prepareBook
                                        // recorded. Other books open from their original path.
                                        if(book.getFormat().isPdzx()){
                                            epubInfo = EpubDocument.get().nativeOpenDocument(book.getUnzipPath());
                                        }else{
                                            epubInfo = EpubDocument.get().nativeOpenDocument(book.getPath());
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // If nativeOpenDocument returns null with every setter succeeding,
                    // errorMessage is still null, so the error result carries no message.
                    if(epubInfo!=null){
                        bookInfo.setInfo(epubInfo);
                        bookInfo.setFileCount(EpubDocument.get().nativeGetFileCount());
                        if(bookInfo.getFileCount()>0){
                            List<FileInfo> files = new ArrayList<>();
                            // Every file first gets a single FILE-type header page and no page
                            // count; loadFilePages or loadAllPages later replaces these with real
                            // pages.
                            for(int i=0;i<bookInfo.getFileCount();i++){
                                FileInfo fileInfo = new FileInfo();
                                fileInfo.setFileId(i);
                                List<EpubPage> pages = new ArrayList<>();
                                EpubPage headerPage = new EpubPage();
                                headerPage.setFileInfo(fileInfo);
                                headerPage.setType(EpubPage.PageType.FILE);
                                pages.add(headerPage);
                                fileInfo.setPages(pages);
                                files.add(fileInfo);
                            }
                            bookInfo.setFiles(files);
                            // A copy, so that the host's stored bookmark is never changed here.
                            Bookmark lastBookmark = readerHost.getBookmark();
                            lastBookmark = lastBookmark == null ? new Bookmark() : lastBookmark.copy();
                            // A bookmark whose fileId falls outside 0..files.size()-1 is reset
                            // before being used as an index into files. For example, fileId 12 in
                            // a 10-file book is reset.
                            if(lastBookmark.fileId < 0 || lastBookmark.fileId >= files.size()){
                                lastBookmark.reset();
                            }
                            int pageCount = EpubDocument.get().nativeGetPageCountByFile(lastBookmark.fileId);
                            // A non-positive native count is treated as one page, so the
                            // bookmark's file always has at least one page to show.
                            if(pageCount<=0){
                                pageCount = 1;
                            }
                            FileInfo fileInfo = bookInfo.getFiles().get(lastBookmark.fileId);
                            // The header placeholder is dropped for this one file and replaced by
                            // pages numbered 1..pageCount.
                            fileInfo.getPages().clear();
                            fileInfo.setPageCount(pageCount);
                            for(int i=0;i<pageCount;i++){
                                EpubPage epubPage = new EpubPage();
                                epubPage.setFileInfo(fileInfo);
                                epubPage.setType(EpubPage.PageType.PAGE);
                                epubPage.setPageNumber(i+1);
                                fileInfo.getPages().add(epubPage);
                            }
                            // The page number is clamped into 1..pageCount, as in updateSettings.
                            int pageNumber = EpubDocument.get().nativeGetPageNumberByBookmark(lastBookmark);
                            // Example: with pageCount 20, a native result of 25 becomes 20 and a
                            // result of 0 or -3 becomes 1.
                            if(pageNumber<=0){
                                pageNumber = 1;
                            }else if(pageNumber>pageCount){
                                pageNumber = pageCount;
                            }
                            // The copy is returned, so that the host's stored bookmark keeps its
                            // own page number until the caller accepts the result.
                            lastBookmark.pageNumber = pageNumber;
                            bookmarkObj = lastBookmark;
                        }else{
                            // A document that opens but reports zero files is treated as a
                            // failure, and no bookmark is produced.
                            errorMessage = "获取图书内容失败";
                        }
                    }
                    // 加载目录
                    if(bookmarkObj!=null){
                        List<Catalog> catalogs = new ArrayList<>();
                        Catalog[] array = EpubDocument.get().nativeGetCatalog();
                        // A null catalog array from the engine still gives an empty list here,
                        // unlike loadCatalogs, which treats null as an error.
                        if(array!=null){
                            Collections.addAll(catalogs, array);
                        }
                        bookInfo.setCatalogs(catalogs);
                        pageItem = PageItem.ok(new Object[]{bookInfo, bookmarkObj});
                    }else{
                        pageItem = PageItem.error(errorMessage, null);
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                    pageItem = PageItem.error(e.getMessage(), null);
                }
                return pageItem;
            }

            @Override
            protected void onFinished() {
                untrack(this);
            }
        };
        track(loadTask);
        return loadTask.execute(new Object[]{application, readerHost});
    }

    /**
     * Repaginates one file in place: the given FileInfo gets its page count and a fresh page list,
     * and that same object is returned.
     */
    public LiveData<PageItem<FileInfo>> loadFilePages(FileInfo fileInfo) {
        AsyncLoadTask<FileInfo, FileInfo> loadTask = new AsyncLoadTask<FileInfo, FileInfo>() {
            @Override
            protected void onPreLoad(FileInfo fileInfo) {
                // Publishes a loading result carrying the FileInfo before the native page count is
                // fetched.
                setResult(PageItem.loading(fileInfo));
            }

            @NonNull
            @Override
            protected PageItem<FileInfo> load(FileInfo fileInfo) {
                PageItem<FileInfo> pageItem;
                try{
                    int pageCount = EpubDocument.get().nativeGetPageCountByFile(fileInfo.getFileId());
                    if(pageCount>0){
                        fileInfo.setPageCount(pageCount);
                        List<EpubPage> pages = new ArrayList<>();
                        for(int i=0;i<pageCount;i++){
                            EpubPage epubPage = new EpubPage();
                            epubPage.setFileInfo(fileInfo);
                            epubPage.setPageNumber(i+1);
                            epubPage.setType(EpubPage.PageType.PAGE);
                            pages.add(epubPage);
                        }
                        fileInfo.setPages(pages);
                        pageItem = PageItem.ok(fileInfo);
                    }else{
                        // When the engine reports no pages, the file still gets one placeholder
                        // page, marked by index -1, and the result is still ok rather than an
                        // error.
                        fileInfo.setPageCount(1);
                        List<EpubPage> pages = new ArrayList<>();
                        EpubPage epubPage = new EpubPage();
                        epubPage.setIndex(-1);
                        epubPage.setFileInfo(fileInfo);
                        epubPage.setPageNumber(1);
                        epubPage.setType(EpubPage.PageType.PAGE);
                        pages.add(epubPage);
                        fileInfo.setPages(pages);
                        pageItem = PageItem.ok(fileInfo);
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                    // On an exception the FileInfo keeps whatever pages it had before, and it is
                    // returned inside the error.
                    pageItem = PageItem.error(e.getMessage(), fileInfo);
                }
                return pageItem;
            }

            @Override
            protected void onFinished() {
                untrack(this);
            }
        };
        track(loadTask);
        return loadTask.execute(fileInfo);
    }

    /**
     * Looks up the bookmark for a catalog entry. Data is always {catalog, bookmark}, with bookmark
     * null on failure, so the caller can tell which entry failed.
     */
    public LiveData<PageItem<Object[]>> loadCatalogBookmark(Catalog catalog) {
        AsyncLoadTask<Catalog, Object[]> loadTask = new AsyncLoadTask<Catalog, Object[]>() {
            @NonNull
            @Override
            protected PageItem<Object[]> load(Catalog catalog) {
                PageItem<Object[]> pageItem;
                try{
                    Bookmark bookmark = EpubDocument.get().nativeGetBookmark(catalog);
                    if(bookmark != null){
                        pageItem = PageItem.ok(new Object[]{catalog, bookmark});
                    }else{
                        pageItem = PageItem.error("获取书签失败", new Object[]{catalog, null});
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                    pageItem = PageItem.error(e.getMessage(), new Object[]{catalog, null});
                }
                return pageItem;
            }

            @Override
            protected void onFinished() {
                untrack(this);
            }
        };
        track(loadTask);
        return loadTask.execute(catalog);
    }

    /**
     * Paginates every file of the book and rebuilds the catalog list with resolved bookmarks. The
     * given BookInfo is updated in place and returned.
     */
    public LiveData<PageItem<BookInfo>> loadAllPages(BookInfo bookInfo) {
        AsyncLoadTask<BookInfo, BookInfo> loadTask = new AsyncLoadTask<BookInfo, BookInfo>() {
            @NonNull
            @Override
            protected PageItem<BookInfo> load(BookInfo bookInfo) {
                PageItem<BookInfo> pageItem=null;
                try{
                    List<FileInfo> files = new ArrayList<>();
                    // A fresh FileInfo list replaces the old one, so pages built earlier by
                    // loadBookContent or loadFilePages are discarded.
                    int fileCount = bookInfo.getFileCount();
                    for(int i=0;i<fileCount;i++){
                        FileInfo fileInfo = new FileInfo();
                        fileInfo.setFileId(i);
                        int pageCount = 0;
                        // A failure for one file is logged and treated as a page count of 0, so
                        // one bad file does not stop the rest from being loaded.
                        try{
                            pageCount = EpubDocument.get().nativeGetPageCountByFile(i);
                            Log.i(TAG, String.format("load epub, file id : %d page count : %d", i, pageCount));
                        }catch (Throwable e){
                            e.printStackTrace();
                            Log.e(TAG, String.format("load epub file id : %d load page count failed", i));
                        }
                        List<EpubPage> pages = new ArrayList<>();
                        if(pageCount>0){
                            fileInfo.setPageCount(pageCount);
                            for(int j=0;j<fileInfo.getPageCount();j++){
                                EpubPage epubPage = new EpubPage();
                                epubPage.setFileInfo(fileInfo);
                                epubPage.setPageNumber(j+1);
                                epubPage.setType(EpubPage.PageType.PAGE);
                                pages.add(epubPage);
                            }
                        }else{
                            // Files with no pages get one placeholder page with index -1, the same
                            // shape that loadFilePages uses.
                            fileInfo.setPageCount(1);
                            EpubPage epubPage = new EpubPage();
                            epubPage.setIndex(-1);
                            epubPage.setFileInfo(fileInfo);
                            epubPage.setPageNumber(1);
                            epubPage.setType(EpubPage.PageType.PAGE);
                            pages.add(epubPage);
                        }
                        fileInfo.setPages(pages);
                        files.add(fileInfo);
                    }
                    bookInfo.setFiles(files);
                    // 加载目录
                    List<Catalog> catalogs = new ArrayList<>();
                    Catalog[] array = EpubDocument.get().nativeGetCatalog();
                    if(array!=null){
                        for(Catalog catalog : array){
                            Bookmark bookmark = EpubDocument.get().nativeGetBookmark(catalog);
                            // 检验合法性
                            if(bookmark!=null&&bookmark.fileId>=0&&bookmark.fileId<bookInfo.getFiles().size()){
                                int pageNumber = EpubDocument.get().nativeGetPageNumberByBookmark(bookmark);
                                if(pageNumber>0){
                                    // The page number is stored on the bookmark as returned,
                                    // without clamping to that file's page count.
                                    bookmark.pageNumber = pageNumber;
                                    catalog.bookmark = bookmark;
                                    catalogs.add(catalog);
                                }
                            }
                        }
                    }
                    bookInfo.setCatalogs(catalogs);
                    pageItem = PageItem.ok(bookInfo);
                }catch (Throwable e){
                    e.printStackTrace();
                    // An exception from the catalog step or the loop fails the whole task with
                    // null data, even though the files may already have been set on bookInfo.
                    pageItem = PageItem.error(e.getMessage(), null);
                }
                return pageItem;
            }

            @Override
            protected void onFinished() {
                untrack(this);
            }
        };
        track(loadTask);
        return loadTask.execute(bookInfo);
    }

    /**
     * Refreshes only the catalog list from the engine, without resolving bookmarks. The same
     * BookInfo is returned whether the task succeeds or fails.
     */
    public LiveData<PageItem<BookInfo>> loadCatalogs(BookInfo bookInfo) {
        AsyncLoadTask<BookInfo, BookInfo> loadTask = new AsyncLoadTask<BookInfo, BookInfo>() {
            @NonNull
            @Override
            protected PageItem<BookInfo> load(BookInfo bookInfo) {
                PageItem<BookInfo> pageItem;
                try{
                    Catalog[] catalogArray = EpubDocument.get().nativeGetCatalog();
                    if(catalogArray!=null){
                        List<Catalog> catalogs = new ArrayList<>();
                        Collections.addAll(catalogs, catalogArray);
                        bookInfo.setCatalogs(catalogs);
                        pageItem = PageItem.ok(bookInfo);
                    }else{
                        // Here a null array is an error, and the previous catalogs are left in
                        // place.
                        pageItem = PageItem.error("目录加载失败", bookInfo);
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                    pageItem = PageItem.error(e.getMessage(), bookInfo);
                }
                return pageItem;
            }

            @Override
            protected void onFinished() {
                untrack(this);
            }
        };
        track(loadTask);
        return loadTask.execute(bookInfo);
    }

    /**
     * Resolves a single bookmark to its page number. Data is {bookmark, number}, so the caller can
     * match the result to its request.
     */
    public LiveData<PageItem<Object[]>> loadPageNumber(Bookmark bookmark) {
        AsyncLoadTask<Bookmark, Object[]> loadTask = new AsyncLoadTask<Bookmark, Object[]>() {
            @NonNull
            @Override
            protected PageItem<Object[]> load(Bookmark bookmark) {
                PageItem<Object[]> pageItem;
                try{
                    int pageNumber = EpubDocument.get().nativeGetPageNumberByBookmark(bookmark);
                    if(pageNumber>0){
                        pageItem = PageItem.ok(new Object[]{bookmark, pageNumber});
                    }else{
                        // Zero or negative numbers are returned as an error but still carry the
                        // engine's value.
                        pageItem = PageItem.error("获取页码失败", new Object[]{bookmark, pageNumber});
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                    // After an exception the number slot is 0.
                    pageItem = PageItem.error(e.getMessage(), new Object[]{bookmark, 0});
                }
                return pageItem;
            }

            @Override
            protected void onFinished() {
                untrack(this);
            }
        };
        track(loadTask);
        return loadTask.execute(bookmark);
    }

    /**
     * Resolves a batch of bookmarks to page numbers, keyed by the bookmark itself. Bookmarks that
     * are equal as HashMap keys share one entry.
     */
    public LiveData<PageItem<Map<Bookmark, Integer>>> loadPageNumbers(List<Bookmark> bookmarks) {
        AsyncLoadTask<List<Bookmark>, Map<Bookmark, Integer>> loadTask = new AsyncLoadTask<List<Bookmark>, Map<Bookmark, Integer>>() {
            @NonNull
            @Override
            protected PageItem<Map<Bookmark, Integer>> load(List<Bookmark> bookmarks) {
                PageItem<Map<Bookmark, Integer>> pageItem=null;
                // Every bookmark starts at 0, so if a native call throws partway, the error result
                // still holds the numbers already found and 0 for the rest.
                Map<Bookmark, Integer> map = new HashMap<>();
                for(Bookmark b : bookmarks){
                    map.put(b, 0);
                }
                try{
                    for(Bookmark bookmark : bookmarks){
                        int pageNumber = EpubDocument.get().nativeGetPageNumberByBookmark(bookmark);
                        // Values are stored as the engine returns them, with no check that they
                        // are positive.
                        map.put(bookmark, pageNumber);
                    }
                    pageItem = PageItem.ok(map);
                } catch (Throwable e) {
                    e.printStackTrace();
                    pageItem = PageItem.error(e.getMessage(), map);
                }
                return pageItem;
            }

            @Override
            protected void onFinished() {
                untrack(this);
            }
        };
        track(loadTask);
        return loadTask.execute(bookmarks);
    }

    /**
     * Pushes only the settings that differ between oldSettings and newSettings to the engine. If
     * the change affects pagination, it repaginates the file of the host's last bookmark. Data is
     * {oldSettings, newSettings, fileInfo, bookmark}, with the last two null when nothing needed
     * repaginating or the host has no bookmark.
     */
    public LiveData<PageItem<Object[]>> updateSettings(final Application application, final ReaderHost readerHost, final ReaderSettings oldSettings, final ReaderSettings newSettings) {
        AsyncLoadTask<Object[], Object[]> loadTask = new AsyncLoadTask<Object[], Object[]>() {
            @NonNull
            @Override
            protected PageItem<Object[]> load(Object[] data) {
                PageItem<Object[]> pageItem;
                Log.i(TAG, "update settings");
                Application application = (Application)data[0];
                ReaderHost readerHost = (ReaderHost)data[1];
                ReaderSettings oldSettings = (ReaderSettings)data[2];
                ReaderSettings newSettings = (ReaderSettings)data[3];
                // Colour changes alone leave needUpdatePage false, because they do not change page
                // breaks. Text level, fonts and page size set it to true.
                boolean needUpdatePage = false;
                // The native return values in this method are not checked, so a rejected setting
                // still ends in an ok result.
                if(oldSettings.getBackgroundColor()!=newSettings.getBackgroundColor()){
                    EpubDocument.get().nativeSetBackgroundColor(newSettings.getBackgroundColor());
                }
                // As in loadBookContent, a foreground colour of 0 means "not set".
                if(oldSettings.getForegroundColor()!=newSettings.getForegroundColor()&&newSettings.getForegroundColor()!=0){
                    EpubDocument.get().nativeSetForegroundColor(newSettings.getForegroundColor());
                }
                if(oldSettings.getTextLevel()!=newSettings.getTextLevel()){
                    needUpdatePage = true;
                    EpubDocument.get().nativeSetTextLevel(newSettings.getTextLevel());
                }
                // Paths are compared as configured strings, so choosing a different font always
                // re-resolves both paths and resets the font resource.
                if(!ListUtil.isEqual(oldSettings.getZhFontPath(), newSettings.getZhFontPath())
                        ||!ListUtil.isEqual(oldSettings.getEnFontPath(), newSettings.getEnFontPath())){
                    needUpdatePage = true;
                    String cnFontPath = null;
                    String enFontPath = null;
                    try{
                        cnFontPath = FontUtil.getFontPath(application, newSettings.getZhFontPath());
                        enFontPath = FontUtil.getFontPath(application, newSettings.getEnFontPath());
                    }catch (Throwable e){
                        e.printStackTrace();
                    }finally {
                        // fall back to the default fonts when a configured font is missing
                        try{
                            if (ListUtil.isEmpty(cnFontPath) || !new File(cnFontPath).exists()) {
                                cnFontPath = FontUtil.getDefaultFontPath(application, FontUtil.Language.ZH);
                            }
                            if(ListUtil.isEmpty(enFontPath)||!new File(enFontPath).exists()){
                                enFontPath = FontUtil.getDefaultFontPath(application, FontUtil.Language.EN);
                            }
                        }catch (Throwable e){
                            e.printStackTrace();
                        }
                    }
                    // Unlike loadBookContent, a missing English font does not reuse the Chinese
                    // one: if either path is still null, the font resource is left unchanged.
                    if(cnFontPath!=null&&enFontPath!=null){
                        EpubDocument.get().nativeSetFontResource(new String[]{cnFontPath, enFontPath});
                    }
                }
                // Layout is reapplied when width or height differs, passing the new page rect and
                // layout flag along with them.
                if(oldSettings.getWidth()!=newSettings.getWidth()||oldSettings.getHeight()!=newSettings.getHeight()){
                    needUpdatePage = true;
                    Rect pageRect = newSettings.getPageRect();
                    EpubDocument.get().nativeLayout(newSettings.getWidth(), newSettings.getHeight(), pageRect.left, pageRect.top, pageRect.right, pageRect.bottom, newSettings.getLayoutFlag());
                }
                Bookmark lastPosition = null;
                Object updateFileInfo = null;
                if(needUpdatePage){
                    // A copy, so that the host's stored bookmark is never changed here.
                    lastPosition = readerHost.getBookmark() == null ? null : readerHost.getBookmark().copy();
                    if(lastPosition != null){
                        List<FileInfo> files = null;
                        if(readerHost.getBookInfo()!=null){
                            files = readerHost.getBookInfo().getFiles();
                        }
                        // The upper bound is checked only when the host's book info has a
                        // non-empty file list. For example, fileId 7 is reset when there are 5
                        // files, but kept when the file list is null.
                        if(lastPosition.fileId<0||(files!=null&&files.size()>0&&lastPosition.fileId>=files.size())){
                            lastPosition.reset();
                        }
                        // A new FileInfo is built for that file rather than updating the one
                        // inside the host's book info, and it is returned so the caller can swap
                        // it in.
                        FileInfo fileInfo = new FileInfo();
                        fileInfo.setFileId(lastPosition.fileId);
                        int pageCount = EpubDocument.get().nativeGetPageCountByFile(lastPosition.fileId);
                        Log.i(TAG, "updateSettings new page count : "+pageCount);
                        List<EpubPage> pages = new ArrayList<>();
                        if(pageCount>0){
                            for(int i=0;i<pageCount;i++){
                                EpubPage epubPage = new EpubPage();
                                epubPage.setFileInfo(fileInfo);
                                epubPage.setType(EpubPage.PageType.PAGE);
                                epubPage.setPageNumber(i+1);
                                pages.add(epubPage);
                            }
                        }else{
                            // An empty file again gets one placeholder page with index -1, and
                            // pageCount is forced to 1 so that the clamp below has a valid range.
                            EpubPage epubPage = new EpubPage();
                            epubPage.setIndex(-1);
                            epubPage.setFileInfo(fileInfo);
                            epubPage.setType(EpubPage.PageType.PAGE);
                            epubPage.setPageNumber(1);
                            pages.add(epubPage);
                            pageCount = 1;
                        }
                        fileInfo.setPages(pages);
                        fileInfo.setPageCount(pageCount);
                        int pageNumber = EpubDocument.get().nativeGetPageNumberByBookmark(lastPosition);
                        Log.i(TAG, "updateSettings new page number : "+pageNumber);
                        // Clamping uses pages.size(), which equals pageCount here. For example,
                        // with 12 pages a native result of 15 becomes 12, and a result of 0
                        // becomes 1.
                        if(pageNumber<1){
                            pageNumber = 1;
                        }else if(pageNumber>pages.size()){
                            pageNumber = pages.size();
                        }
                        updateFileInfo = fileInfo;
                        lastPosition.pageNumber = pageNumber;
                        Log.i(TAG, String.format("updateSettings new last page : %d/%d", lastPosition.fileId, lastPosition.pageNumber));
                    }
                }
                // Both settings objects are returned, so the caller can tell which change this
                // result belongs to.
                pageItem = PageItem.ok(new Object[]{oldSettings, newSettings, updateFileInfo, lastPosition});
                return pageItem;
            }

            @Override
            protected void onFinished() {
                untrack(this);
            }
        };
        track(loadTask);
        return loadTask.execute(new Object[]{application, readerHost, oldSettings, newSettings});
    }
}
