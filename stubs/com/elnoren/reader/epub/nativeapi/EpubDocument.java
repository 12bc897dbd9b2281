// Stand-in for the native EPUB layout engine (a renderer, not available here). It opens the EPUB
// zip (EpubPackage), lays each spine file's paragraphs into pages that fit the layout size with
// Paint, keeps a box per word for selection, draws pages onto bitmaps with Canvas, and answers
// catalog, bookmark and image calls. Setters return 0 on success. Sizes are layout units.
package com.elnoren.reader.epub.nativeapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EpubDocument {
    private static final EpubDocument INSTANCE = new EpubDocument();

    private String cacheDir;
    private Typeface typeface = Typeface.DEFAULT;
    private int width;
    private int height;
    private final Rect area = new Rect();
    private int background = Color.WHITE;
    private int foreground = Color.BLACK;
    private int textLevel;
    private EpubPackage book;
    private final Map<Integer, List<Page>> layouts = new HashMap<>();

    private static class Page {
        final List<TextLineInfo> lines = new ArrayList<>();
        final List<ImageInfo> images = new ArrayList<>();
        int firstContentId = -1;
        int firstOffset;
    }

    public static EpubDocument get() {
        return INSTANCE;
    }

    public synchronized void nativeSetCacheDir(String dir) {
        cacheDir = dir;
    }

    /** fonts: the Chinese font's path, then the English one's. A path that is no font leaves the default. */
    public synchronized int nativeSetFontResource(String[] fonts) {
        if (fonts == null || fonts.length < 2 || fonts[0] == null || fonts[1] == null) {
            return -1;
        }
        Typeface face = Typeface.DEFAULT;
        try {
            if (new File(fonts[0]).isFile()) {
                face = Typeface.createFromFile(fonts[0]);
            }
        } catch (RuntimeException e) {
            face = Typeface.DEFAULT;
        }
        typeface = face;
        layouts.clear();
        return 0;
    }

    /** The page size and, inside it, the text area (left, top, right, bottom); an empty area is the whole page. */
    public synchronized int nativeLayout(int w, int h, int left, int top, int right, int bottom, int flag) {
        if (w <= 0 || h <= 0) {
            return -1;
        }
        width = w;
        height = h;
        area.set(left, top, right, bottom);
        if (area.isEmpty()) {
            area.set(0, 0, w, h);
        }
        layouts.clear();
        return 0;
    }

    public synchronized int nativeSetBackgroundColor(int color) {
        background = color;
        return 0;
    }

    public synchronized int nativeSetForegroundColor(int color) {
        foreground = color;
        return 0;
    }

    /** The text size: 16 units at level 0, 2 more per level. */
    public synchronized int nativeSetTextLevel(int level) {
        if (level < 0) {
            return -1;
        }
        textLevel = level;
        layouts.clear();
        return 0;
    }

    public synchronized EpubInfo nativeOpenDocument(String path) {
        if (book != null) {
            book.close();
        }
        book = null;
        layouts.clear();
        try {
            book = new EpubPackage(path);
        } catch (Exception e) {
            return null;
        }
        EpubInfo info = new EpubInfo();
        info.title = book.title;
        info.author = book.author;
        return info;
    }

    public synchronized int nativeGetFileCount() {
        return book == null ? 0 : book.spine.size();
    }

    public synchronized int nativeGetPageCountByFile(int fileId) {
        List<Page> pages = layout(fileId);
        return pages == null ? -1 : pages.size();
    }

    /** The page holding the bookmark's paragraph and offset; without them, its page number as it is. */
    public synchronized int nativeGetPageNumberByBookmark(Bookmark bookmark) {
        List<Page> pages = layout(bookmark.fileId);
        if (pages == null) {
            return -1;
        }
        if (bookmark.contentId < 0) {
            return bookmark.pageNumber;
        }
        int number = 1;
        for (int i = 0; i < pages.size(); i++) {
            Page p = pages.get(i);
            if (p.firstContentId >= 0 && (p.firstContentId < bookmark.contentId
                    || (p.firstContentId == bookmark.contentId && p.firstOffset <= bookmark.offset))) {
                number = i + 1;
            }
        }
        return number;
    }

    public synchronized Catalog[] nativeGetCatalog() {
        return book == null ? null : book.catalogs.toArray(new Catalog[0]);
    }

    public synchronized Bookmark nativeGetBookmark(Catalog catalog) {
        if (book == null || catalog.fileId < 0 || catalog.fileId >= book.spine.size()) {
            return null;
        }
        Bookmark bookmark = new Bookmark();
        bookmark.fileId = catalog.fileId;
        bookmark.contentId = 0;
        bookmark.offset = 0;
        bookmark.pageNumber = 1;
        return bookmark;
    }

    /** Where a page starts: its file, number, paragraph and offset. */
    public synchronized Bookmark nativeGetBookmarkByPage(int fileId, int pageNumber) {
        List<Page> pages = layout(fileId);
        if (pages == null || pageNumber < 1 || pageNumber > pages.size()) {
            return null;
        }
        Page page = pages.get(pageNumber - 1);
        Bookmark bookmark = new Bookmark();
        bookmark.fileId = fileId;
        bookmark.pageNumber = pageNumber;
        bookmark.contentId = page.firstContentId;
        bookmark.offset = page.firstOffset;
        return bookmark;
    }

    public synchronized byte[] nativeGetImageByPath(String entryPath) {
        try {
            return book == null ? null : book.bytes(entryPath);
        } catch (Exception e) {
            return null;
        }
    }

    /** Draws page pageNumber (from 1) of a file onto the bitmap (scaled from layout units) and tells what is on it. */
    public synchronized PageInfo nativeDrawPage(int fileId, int pageNumber, Bitmap bitmap) {
        List<Page> pages = layout(fileId);
        if (pages == null || pageNumber < 1 || pageNumber > pages.size()) {
            return null;
        }
        Page page = pages.get(pageNumber - 1);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(bitmap.getWidth() / (float) width, bitmap.getHeight() / (float) height);
        canvas.drawColor(background);
        Paint paint = textPaint();
        paint.setColor(foreground);
        for (TextLineInfo line : page.lines) {
            for (WordInfo word : line.wordArr) {
                canvas.drawText(word.text, word.x, word.y + word.height - paint.descent(), paint);
            }
        }
        Paint frame = new Paint();
        frame.setColor(Color.LTGRAY);
        for (ImageInfo image : page.images) {
            byte[] data = nativeGetImageByPath(image.path);
            Bitmap picture = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
            Rect box = new Rect(image.x, image.y, image.x + image.width, image.y + image.height);
            if (picture != null) {
                canvas.drawBitmap(picture, null, box, null);
            } else {
                canvas.drawRect(box, frame);
            }
        }
        PageInfo info = new PageInfo();
        info.textInfo = new PageTextInfo();
        info.textInfo.fileId = fileId;
        info.textInfo.lineArr = page.lines.toArray(new TextLineInfo[0]);
        info.imageArr = page.images.toArray(new ImageInfo[0]);
        return info;
    }

    private Paint textPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(16 + 2 * textLevel);
        return paint;
    }

    private List<Page> layout(int fileId) {
        if (book == null || width <= 0 || fileId < 0 || fileId >= book.spine.size()) {
            return null;
        }
        List<Page> pages = layouts.get(fileId);
        if (pages != null) {
            return pages;
        }
        List<EpubPackage.Block> blocks;
        try {
            blocks = book.blocks(fileId);
        } catch (Exception e) {
            return null;
        }
        Paint paint = textPaint();
        int size = (int) paint.getTextSize();
        int lineHeight = size * 3 / 2;
        pages = new ArrayList<>();
        Page page = new Page();
        pages.add(page);
        int y = area.top;
        for (int contentId = 0; contentId < blocks.size(); contentId++) {
            EpubPackage.Block block = blocks.get(contentId);
            if (block.image != null) {
                int[] box = imageSize(block.image);
                if (y + box[1] > area.bottom && (!page.lines.isEmpty() || !page.images.isEmpty())) {
                    page = new Page();
                    pages.add(page);
                    y = area.top;
                }
                ImageInfo image = new ImageInfo();
                image.x = area.left + (area.width() - box[0]) / 2;
                image.y = y;
                image.width = box[0];
                image.height = box[1];
                image.path = block.image;
                page.images.add(image);
                if (page.firstContentId < 0) {
                    page.firstContentId = contentId;
                }
                y += box[1] + lineHeight / 2;
                continue;
            }
            List<WordInfo> line = new ArrayList<>();
            int x = area.left + 2 * size;
            for (String[] token : tokens(block.text)) {
                int w = Math.max(1, (int) Math.ceil(paint.measureText(token[0])));
                if (x + w > area.right && !line.isEmpty()) {
                    if (y + lineHeight > area.bottom) {
                        page = new Page();
                        pages.add(page);
                        y = area.top;
                    }
                    addLine(page, line, y, lineHeight);
                    y += lineHeight;
                    line = new ArrayList<>();
                    x = area.left;
                }
                WordInfo word = new WordInfo();
                word.text = token[0];
                word.offset = Integer.parseInt(token[1]);
                word.contentId = contentId;
                word.x = x;
                word.width = w;
                word.height = lineHeight;
                line.add(word);
                x += w;
            }
            if (!line.isEmpty()) {
                if (y + lineHeight > area.bottom && (!page.lines.isEmpty() || !page.images.isEmpty())) {
                    page = new Page();
                    pages.add(page);
                    y = area.top;
                }
                addLine(page, line, y, lineHeight);
                y += lineHeight;
            }
        }
        layouts.put(fileId, pages);
        return pages;
    }

    private static void addLine(Page page, List<WordInfo> words, int y, int lineHeight) {
        TextLineInfo line = new TextLineInfo();
        line.index = page.lines.size();
        line.y = y;
        line.height = lineHeight;
        line.wordArr = words.toArray(new WordInfo[0]);
        WordInfo last = line.lastWordInfo();
        line.width = last.x + last.width - line.firstWordInfo().x;
        for (WordInfo word : line.wordArr) {
            word.y = y;
            word.lineIndex = line.index;
        }
        if (page.firstContentId < 0) {
            page.firstContentId = line.firstWordInfo().contentId;
            page.firstOffset = line.firstWordInfo().offset;
        }
        page.lines.add(line);
    }

    /** A CJK character is a word; a Latin word keeps its following space. Each with its offset. */
    private static List<String[]> tokens(String text) {
        List<String[]> tokens = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            int start = i;
            char c = text.charAt(i);
            if (Character.isLetterOrDigit(c) && c < 0x2E80) {
                while (i < text.length() && Character.isLetterOrDigit(text.charAt(i)) && text.charAt(i) < 0x2E80) {
                    i++;
                }
            } else {
                i++;
            }
            while (i < text.length() && text.charAt(i) == ' ') {
                i++;
            }
            tokens.add(new String[]{text.substring(start, i), String.valueOf(start)});
        }
        return tokens;
    }

    private int[] imageSize(String entry) {
        byte[] data = nativeGetImageByPath(entry);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (data != null) {
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        int w = options.outWidth > 0 ? options.outWidth : area.width() / 2;
        int h = options.outHeight > 0 ? options.outHeight : area.width() / 2;
        float scale = Math.min(1f, Math.min(area.width() / (float) w, area.height() / 2f / h));
        return new int[]{Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale))};
    }
}
