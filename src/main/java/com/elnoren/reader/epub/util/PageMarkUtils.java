/*
 * Draws and hit-tests text selections, user underlines and mark count badges on an EPUB page view,
 * and rebuilds the selected text from the page layout. Word and line positions come in layout
 * units, and the drawing and hit-test code multiplies them by the screen density to get view
 * pixels. One shared instance holds the current selection's start and end words. The setters,
 * drawSelection and a successful mark hit test overwrite them, and the handle, position and text
 * methods read them. Handle and badge hit tests use boxes and sizes stored by the last
 * drawStartHandle, drawEndHandle and drawCountBadge calls, so drawing has to happen before hit
 * testing. Marks are matched to the page by file id, content id and offset, and a mark reaching
 * past the page is clamped to the page's first or last word.
 */
package com.elnoren.reader.epub.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.elnoren.reader.CReader;
import com.elnoren.reader.R;
import com.elnoren.reader.epub.ShowImageActivity;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.nativeapi.EpubDocument;
import com.elnoren.reader.epub.nativeapi.PageInfo;
import com.elnoren.reader.epub.nativeapi.PageTextInfo;
import com.elnoren.reader.epub.nativeapi.TextLineInfo;
import com.elnoren.reader.epub.nativeapi.WordInfo;
import com.elnoren.reader.epub.widget.PageView;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class PageMarkUtils {
    /**
     * Created lazily by getInstance, then kept for the life of the process along with the
     * selection, bitmaps and paint it holds.
     */
    private static PageMarkUtils instance = null;
    /**
     * 手柄点击区域的额外边长
     */
    private static final int HANDLE_PADDING = 50;
    /**
     * 原点半径
     */
    private static final int MARK_RADIUS = 8;
    /**
     * 图标高
     */
    private static final int BADGE_HEIGHT = 16;
    /**
     * 图标宽
     */
    private static final int BADGE_WIDTH = 20;
    /**
     * 图标字号
     */
    private static final int BADGE_TEXT_SIZE = 11;
    /**
     * 图标四周的间隔
     */
    private static final int MARGIN = 5;

    /**
     * First word of the current selection. It must be set, together with endWord, before the
     * handle, position and selected-text methods are used.
     */
    private WordInfo startWord;
    /**
     * Last word of the current selection. drawSelection and isPointInMark replace both words with
     * a mark's range clamped to the page.
     */
    private WordInfo endWord;
    /**
     * Reused by drawSelection, which resets it before adding one rectangle per selected line.
     */
    private Path selectionPath = new Path();
    /**
     * Shared underline paint, created once in the constructor. drawUserUnderlines replaces its
     * colour before each line it draws.
     */
    private Paint paint;
    /**
     * Pixels per layout unit, taken from the display metrics of the first context passed to
     * getInstance.
     */
    private float density = 0f;
    /**
     * Plain flag that callers read and write through isEnabled and setEnabled.
     */
    private boolean enabled;
    /**
     * Badge sizes in pixels. drawCountBadge writes them and the badge hit tests read them, so
     * those tests see zero sizes until a badge has been drawn.
     */
    private float badgeRadius = 0;
    private float badgeWidth = 0;
    private float badgeHeight = 0;
    /**
     * Handle images decoded once from app resources. Their sizes set the handle positions and hit
     * boxes.
     */
    private Bitmap startHandleBitmap;
    private Bitmap endHandleBitmap;
    /**
     * Hit boxes written by drawStartHandle and drawEndHandle. They stay null until the first draw,
     * and while null the contains checks return false.
     */
    private Rect startHandleRect;
    private Rect endHandleRect;

    private PageMarkUtils(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Density is read before initPaint, because the shared paint's stroke width depends on it.
        density = dm.density;
        startHandleBitmap = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), R.mipmap.lib_reader_select_handle_start);
        endHandleBitmap = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), R.mipmap.lib_reader_select_handle_end);
        initPaint();
    }

    public static PageMarkUtils getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's, so the static instance does
            // not retain an Activity. Contexts passed after the first call are ignored.
            instance = new PageMarkUtils(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns a word whose density-scaled box contains the point, edges included. Returns null
     * when the page has no text layout or no word is hit. Example: at density 2, a word at x 10
     * with width 30 covers x pixels 20 to 80.
     */
    public WordInfo findWordAt(float x, float y, PageInfo pageInfo) {
        WordInfo hitWord = null;
        if (pageInfo == null || pageInfo.textInfo == null) {
            return hitWord;
        }
        TextLineInfo[] lines = pageInfo.textInfo.lineArr;
        for (TextLineInfo tl : lines) {
            WordInfo[] words = tl.wordArr;
            for (WordInfo word : words) {
                float x1 = word.x * density;
                float x2 = x1 + word.width * density;
                float y1 = word.y * density;
                float y2 = y1 + word.height * density;
                if (x >= x1 && x <= x2 && y >= y1 && y <= y2) {
                    hitWord = word;
                    break;
                }
            }
        }
        return hitWord;
    }

    /**
     * The call is ignored unless both words are given, so this method stores only complete
     * selections.
     */
    public void setSelection(WordInfo start, WordInfo end) {
        if (start == null || end == null) {
            return;
        }
        this.startWord = start;
        this.endWord = end;
    }

    public void setStartWord(WordInfo start) {
        // A null word is ignored and the previous start stays.
        if (start == null) {
            return;
        }
        this.startWord = start;
    }

    public void setEndWord(WordInfo end) {
        if (end == null) {
            return;
        }
        this.endWord = end;
    }

    /**
     * Puts the bitmap's bottom-right corner on the start word's top-left corner. The hit box
     * extends HANDLE_PADDING pixels past the bitmap to the right and below. Example: density 2,
     * word at 100,50, bitmap 40 by 60 gives box left 160, top 40, right 250, bottom 150. Both
     * selection words must be set.
     */
    public void drawStartHandle(Canvas canvas) {
        if (startWord == null || endWord == null) {
            return;
        }
        Paint tmpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        startHandleRect = new Rect();
        // Rect holds ints, so scaled positions are truncated.
        startHandleRect.left = (int) (startWord.x * density - startHandleBitmap.getWidth());
        startHandleRect.top = (int) (startWord.y * density - startHandleBitmap.getHeight());
        startHandleRect.bottom = startHandleRect.top + startHandleBitmap.getHeight() + HANDLE_PADDING;
        startHandleRect.right = startHandleRect.left + startHandleBitmap.getWidth() + HANDLE_PADDING;
        canvas.drawBitmap(startHandleBitmap, startHandleRect.left, startHandleRect.top, tmpPaint);
    }

    /**
     * Puts the bitmap's top-left corner on the end word's bottom-right corner. The hit box grows
     * by HANDLE_PADDING pixels to the right and below, as the start handle's does.
     */
    public void drawEndHandle(Canvas canvas) {
        if (startWord == null || endWord == null) {
            return;
        }
        Paint tmpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        endHandleRect = new Rect();
        endHandleRect.left = (int) ((endWord.x + endWord.width) * density);
        endHandleRect.top = (int) ((endWord.y + endWord.height) * density);
        endHandleRect.bottom = endHandleRect.top + endHandleBitmap.getHeight() + HANDLE_PADDING;
        endHandleRect.right = endHandleRect.left + endHandleBitmap.getWidth() + HANDLE_PADDING;
        canvas.drawBitmap(endHandleBitmap, endHandleRect.left, endHandleRect.top, tmpPaint);
    }

    /**
     * Converts a layout-unit box to pixels after adding one unit to the bottom. A line from 10 to
     * 30 at density 2 therefore spans pixels 20 to 62.
     */
    private RectF scaleRect(int left, int top, int right, int bottom) {
        return new RectF(left * density, top * density, right * density, (bottom + 1) * density);
    }

    /**
     * Builds a thin band one pixel below the lower of the two scaled y values. At density 2 with
     * bottom 30 it runs from 61 to 63.5. Callers draw only along its top edge.
     */
    private RectF underlineRect(int left, int top, int right, int bottom) {
        float end = Math.max(top * density, bottom * density) + 1;
        return new RectF(left * density, end, right * density, density * 1 + end + 0.5f);
    }

    /**
     * Returns a new anti-aliased fill-and-stroke paint on each call, so callers can set its colour
     * without touching the shared paint.
     */
    private Paint createPaint() {
        //创建画笔
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //设置画笔的线宽
        paint.setStrokeWidth(1);
        //防抖动
        paint.setDither(true);
        //连接处出效果
        paint.setStrokeJoin(Paint.Join.ROUND);
        //设置笔刷类型
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        //位图过滤
        paint.setFilterBitmap(true);
        return paint;
    }

    public float getDensity() {
        return density;
    }

    private void initPaint() {
        // Runs only once, because the paint is created only while it is null. The stroke becomes
        // one layout unit in pixels plus 0.5.
        if (paint == null) {
            paint = createPaint();
            paint.setStrokeWidth(1 * density + 0.5f);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Tests against the box stored by the last drawStartHandle, and is false before any draw.
     */
    public boolean containsStartHandle(int x, int y) {
        return startHandleRect != null && startHandleRect.contains(x, y);
    }

    public boolean containsEndHandle(int x, int y) {
        return endHandleRect != null && endHandleRect.contains(x, y);
    }

    /**
     * Returns, in pixels, the horizontal middle of the selection's first-line span and the start
     * word's top. On a one-line selection the span runs from the start word to the end word's
     * right edge; otherwise it runs to the end of the start word's line. Example: density 2, with
     * start at x 10 and end reaching x 110 on one line, gives 20 to 220, so x is 120. Needs both
     * words and the page's text layout.
     */
    public int[] getStartHandlePosition(PageInfo pageInfo) {
        int[] position = new int[2];
        RectF rect;
        TextLineInfo lastLine = pageInfo.textInfo.lineArr[startWord.lineIndex];
        if (startWord.lineIndex == endWord.lineIndex)
            rect = scaleRect(startWord.x, lastLine.y, endWord.x + endWord.width, lastLine.y + lastLine.height);
        else
            rect = scaleRect(startWord.x, lastLine.y, lastLine.lastWordInfo().x + lastLine.lastWordInfo().width, lastLine.y + lastLine.height);
        position[0] = (int) ((rect.right - rect.left) / 2 + rect.left);
        position[1] = (int) (startWord.y * density);
        return position;
    }

    /**
     * Returns the first and last line indexes of the selection, or null while either word is
     * unset.
     */
    public int[] getSelectionLineRange() {
        if (startWord != null && endWord != null) {
            return new int[]{startWord.lineIndex, endWord.lineIndex};
        }
        return null;
    }

    public int[] getMiddleLinePosition(PageInfo pageInfo) {
        int[] ret = new int[2];
        // Never above the selection's first line, e.g. for a selection of lines 0 to 1.
        int middleLineIndex1 = Math.max(startWord.lineIndex, (endWord.lineIndex - startWord.lineIndex) / 2 + startWord.lineIndex - 1);
        int middleLineIndex2 = (endWord.lineIndex - startWord.lineIndex) / 2 + startWord.lineIndex;
        TextLineInfo middleLine1 = pageInfo.textInfo.lineArr[middleLineIndex1];
        TextLineInfo middleLine2 = pageInfo.textInfo.lineArr[middleLineIndex2];
        // On equal widths the upper line is kept.
        TextLineInfo maxLine = middleLine1.width >= middleLine2.width ? middleLine1 : middleLine2;
        RectF rect = scaleRect(maxLine.firstWordInfo().x, maxLine.firstWordInfo().y, maxLine.lastWordInfo().x + maxLine.lastWordInfo().width, maxLine.lastWordInfo().y + maxLine.lastWordInfo().height);
        ret[0] = (int) ((rect.right - rect.left) / 2 + rect.left);
        ret[1] = (int) (maxLine.y * density);
        return ret;
    }

    /**
     * Returns zeros when no end word is set. Otherwise x is the middle of the end word's line
     * span, and y is 30 pixels below the end word's bottom; the 30 is not scaled by density.
     * startWord must also be set, because its line index is read.
     */
    public int[] getEndHandlePosition(PageInfo pageInfo) {
        int[] position = new int[2];
        if (endWord != null) {// endWord可能为null
            RectF rect;
            TextLineInfo lastLine = pageInfo.textInfo.lineArr[endWord.lineIndex];
            if (startWord.lineIndex == endWord.lineIndex)
                rect = scaleRect(startWord.x, lastLine.y, endWord.x + endWord.width, lastLine.y + lastLine.height);
            else
                rect = scaleRect(lastLine.firstWordInfo().x, lastLine.firstWordInfo().y, endWord.x + endWord.width, endWord.y + endWord.height);
            position[0] = (int) ((rect.right - rect.left) / 2 + rect.left);
            position[1] = (int) ((endWord.y + endWord.height) * density) + 30;
        }
        return position;
    }

    /**
     * Looks up a mark position on the view's current page. fileId must equal the page's file, and
     * a word must match both offset and contentId. Returns null when the page has no text layout,
     * the file differs or no word matches.
     */
    private WordInfo findWordByOffset(int fileId, int offset, int contentId, PageView pv) {
        PageInfo pi = pv.getEpubPage().getPageInfo();
        if (pi == null || pi.textInfo == null) {
            return null;
        }
        TextLineInfo[] lines = pi.textInfo.lineArr;
        WordInfo targetWord = null;
        if (lines.length > 0) {
            for (TextLineInfo tl : lines) {
                WordInfo[] words = tl.wordArr;
                for (WordInfo word : words) {
                    if (fileId == pi.textInfo.fileId) {
                        if (word.offset == offset && word.contentId == contentId) {
                            targetWord = word;
                            break;
                        }
                    }
                }
            }
        }
        return targetWord;
    }

    /**
     * Maps a dragged handle point to a word, testing words in page order and returning at the
     * first match. A direct hit uses the word's box stretched by one word height, downward for the
     * start handle and upward for the end handle. Failing that, a point within the word's own
     * height snaps to the line's last word if it is at or right of that word's x, or to the line's
     * first word if it is at or left of that word's x. Returns null when nothing matches, and info
     * must carry a text layout.
     */
    public WordInfo findHandleWordAt(float x, float y, PageInfo info, boolean isStartHandle) {
        TextLineInfo[] lines = info.textInfo.lineArr;
        WordInfo word;
        // 遍历每一行
        for (TextLineInfo tl : lines) {
            WordInfo[] words = tl.wordArr;
            // 遍历单词
            for (WordInfo wi : words) {
                float left = wi.x * density;
                float right = left + wi.width * density;
                float top = wi.y * density;
                float bottom = top + wi.height * density;
                float leftRight = tl.lastWordInfo().x * density;
                // 左标注时能跳转到行尾
                float rightLeft = tl.firstWordInfo().x * density;
                // 右标注时能跳转到行首
                if (isStartHandle) {
                    if (x >= left && x <= right && y >= top && y <= bottom + wi.height * density) {
                        word = wi;
                        return word;
                    } else if (x >= leftRight && y >= top && y <= bottom) {
                        return tl.lastWordInfo();
                    } else if (x <= rightLeft && y >= top && y <= bottom) {
                        return tl.firstWordInfo();
                    } else {
                        continue;
                    }
                } else {
                    if (x >= left && x <= right && y >= top - wi.height * density && y <= bottom) {
                        word = wi;
                        return word;
                    } else if (x >= leftRight && y >= top && y <= bottom) {
                        return tl.lastWordInfo();
                    } else if (x <= rightLeft && y >= top && y <= bottom) {
                        return tl.firstWordInfo();
                    } else {
                        continue;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Paints the selection as one rectangle per line. The start and end words are first resolved
     * again from the mark's positions on this page and clamped to it, replacing the stored
     * selection; a mark that is not on this page draws nothing and keeps the selection.
     */
    public void drawSelection(View view, Canvas canvas, PageMark pageMark) {
        if (endWord == null || startWord == null) {
            return;
        }
        if (view instanceof PageView) {
            PageView pv = (PageView) view;
            PageInfo info = pv.getEpubPage().getPageInfo();
            if (info == null || info.textInfo == null || info.textInfo.lineArr.length == 0) {
                return;
            }
            // Each mark endpoint is looked up on this page, and clampSelection fills a missing one
            // with the page's first or last word.
            WordInfo[] clamped = clampSelection(findWordByOffset(pageMark.getFileId(), pageMark.getOffset(), pageMark.getContentId(), pv),
                    findWordByOffset(pageMark.getFileId2(), pageMark.getOffset2(), pageMark.getContentId2(), pv), info.textInfo, pageMark);
            // Both entries are null when the mark does not reach this page.
            if (clamped[0] == null || clamped[1] == null) {
                return;
            }
            startWord = clamped[0];
            endWord = clamped[1];

            WordInfo start = startWord;
            WordInfo end = endWord;
            Paint tmpPaint = createPaint();
            // Style 3 gets a different tint. Both tints use alpha 100 of 255, so the text shows
            // through.
            if (pv.getStyle() == 3) {
                tmpPaint.setColor(Color.argb(100, 90, 108, 128));
            } else {
                tmpPaint.setColor(Color.argb(100, 0, 255, 255));
            }
            selectionPath.reset();

            // Lines are fetched by lineIndex and walked by index, so a line's position in lineArr
            // must equal its index.
            TextLineInfo startLine = info.textInfo.lineArr[start.lineIndex];
            TextLineInfo endLine = info.textInfo.lineArr[end.lineIndex];
            // A start line after the end line adds nothing, and an empty path is drawn.
            if (endLine.index >= startLine.index) {
                for (int i = startLine.index; i <= endLine.index; i++) {
                    TextLineInfo l = info.textInfo.lineArr[i];
                    RectF rect;
                    // The single-line case is tested first, so a one-line selection is cut at both
                    // words instead of stretching to a line edge.
                    if (i == startLine.index && startLine.index == endLine.index) {
                        rect = scaleRect(start.x, startLine.y, end.x + end.width, startLine.y + startLine.height);
                        selectionPath.addRect(rect, Path.Direction.CCW);
                    } else if (i == startLine.index) {
                        rect = scaleRect(start.x, startLine.y, startLine.lastWordInfo().x + startLine.lastWordInfo().width, startLine.y + startLine.height);
                        selectionPath.addRect(rect, Path.Direction.CCW);
                    } else if (i == endLine.index) {
                        rect = scaleRect(endLine.firstWordInfo().x, endLine.y, end.x + end.width, endLine.y + endLine.height);
                        selectionPath.addRect(rect, Path.Direction.CCW);
                    } else {
                        rect = scaleRect(l.firstWordInfo().x, l.y, l.lastWordInfo().x + l.lastWordInfo().width, l.y + l.height);
                        selectionPath.addRect(rect, Path.Direction.CCW);
                    }
                }
            }
            // One draw call fills every line rectangle in the path.
            canvas.drawPath(selectionPath, tmpPaint);
        }
    }

    /*
     * 如果划词范围超出当前页的显示范围，则修正划词范围的起止位置
     */
    private WordInfo[] clampSelection(WordInfo start, WordInfo end, PageTextInfo textInfo, PageMark pageMark) {
        // Returns a two-element array, never null. Ends found on the page are kept, and one
        // missing end becomes the page's first or last word. With neither end found, the whole
        // page is used only if the mark starts in the page's file at or before the first word and
        // ends in it at or after the last word, comparing contentId first and offset second.
        // Example: a mark from content 3 to content 9 around a page of contents 5 to 7 covers the
        // whole page. The page needs at least one line.
        WordInfo[] WordInfos = new WordInfo[2];
        TextLineInfo firstLine = textInfo.lineArr[0];
        TextLineInfo lastLine = textInfo.lineArr[textInfo.lineArr.length - 1];
        WordInfo pageStart = firstLine.firstWordInfo();
        WordInfo pageEnd = lastLine.lastWordInfo();
        if (start != null && end != null) {
            WordInfos[0] = start;
            WordInfos[1] = end;
        } else if (start == null && end == null) {
            boolean isStartInPage = pageMark.getFileId() == textInfo.fileId && (pageStart.contentId > pageMark.getContentId() || (pageStart.contentId == pageMark.getContentId() && pageStart.offset >= pageMark.getOffset()));
            boolean isEndInPage = pageMark.getFileId2() == textInfo.fileId && (pageEnd.contentId < pageMark.getContentId2() || (pageEnd.contentId == pageMark.getContentId2() && pageEnd.offset <= pageMark.getOffset2()));
            if (isStartInPage && isEndInPage) {
                WordInfos[0] = pageStart;
                WordInfos[1] = pageEnd;
            }
        } else if (start != null) {
            WordInfos[0] = start;
            WordInfos[1] = pageEnd;
        } else if (end != null) {
            WordInfos[0] = pageStart;
            WordInfos[1] = end;
        }
        return WordInfos;
    }

    /**
     * Draws a badge only when the mark's start word is on this page, so a mark that began on an
     * earlier page gets no badge here.
     */
    public void drawMarkCount(View view, Canvas canvas, PageMark mark) {
        if (view instanceof PageView) {
            PageView pv = (PageView) view;

            WordInfo start = findWordByOffset(mark.getFileId(), mark.getOffset(), mark.getContentId(), pv);
            if (start == null) {
                return;
            }
            drawCountBadge(canvas, start, mark);
        }
    }

    /**
     * Draws the mark's count just right of the word's right edge, ending above its bottom, and
     * stores the badge sizes for the badge hit tests. The fill colour depends on whether
     * isContainSelf returns 1. Counts below 10 get a circle. Larger counts get a pill BADGE_WIDTH
     * by BADGE_HEIGHT, whose left end matches the circle's. Counts above 99 show 99+ in a font 5
     * pixels smaller.
     */
    private void drawCountBadge(Canvas canvas, WordInfo wordInfo, PageMark pageMark) {
        if (wordInfo == null) {
            return;
        }

        Paint tmpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tmpPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        if (pageMark.isContainSelf() == 1)
            tmpPaint.setColor(Color.parseColor("#83cbfa"));
        else
            tmpPaint.setColor(Color.parseColor("#999999"));
        TextPaint textPaint = new TextPaint();

        // 原点半径
        badgeRadius = density * MARK_RADIUS;
        // 字号
        float textSize = density * BADGE_TEXT_SIZE;
        // 图标宽
        badgeWidth = density * BADGE_WIDTH;
        // 图标高
        badgeHeight = density * BADGE_HEIGHT;
        // 数字文本
        String countText = "";
        if (pageMark.getCount() > 99) {
            countText = String.valueOf("99+");
        } else {
            countText = String.valueOf(pageMark.getCount());
        }
        // MARGIN is added in raw pixels. Example: density 2, word x 100, width 20, y 50, height 10
        // gives radius 16 and a centre at 261, 99.
        float centerX = (wordInfo.x + wordInfo.width) * density + badgeRadius + MARGIN;
        float centerY = (wordInfo.y + wordInfo.height) * density - badgeRadius - MARGIN;

        if (pageMark.getCount() < 10) {
            // 画原点
            canvas.drawCircle(centerX, centerY, badgeRadius, tmpPaint);
            textPaint.setTextSize(textSize);
            // 画數字
            float x = centerX - textPaint.measureText(countText) / 2;
            // ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down until the glyphs are centred on centerY.
            float y = centerY - (textPaint.descent() + textPaint.ascent()) / 2;
            textPaint.setColor(Color.WHITE);
            canvas.drawText(countText, x, y, textPaint);
        } else {
            // For the same word the pill spans x 245 to 285 and y 83 to 115, with corner radius
            // 16.
            RectF rect = new RectF();
            rect.left = centerX - badgeRadius;
            rect.right = centerX + badgeWidth - badgeRadius;
            rect.bottom = centerY + badgeHeight / 2;
            rect.top = centerY - badgeHeight / 2;
            canvas.drawRoundRect(rect, badgeHeight / 2, badgeHeight / 2, tmpPaint);
            if (pageMark.getCount() > 99) {
                textSize = textSize - 5;
            }
            textPaint.setTextSize(textSize);
            float x = rect.left + (rect.right - rect.left - textPaint.measureText(countText)) / 2;
            float y = rect.top + (rect.bottom - rect.top) / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
            textPaint.setColor(Color.WHITE);
            canvas.drawText(countText, x, y, textPaint);
        }
    }

    /**
     * Underlines a mark's range on this page, one stroke per text line, just below the line's
     * bottom. Only marks whose puid matches the current user's, ignoring case, are drawn, so the
     * mark must carry a puid. The colour comes from the page style and an index in the mark's JSON
     * body, and a body that is not valid JSON throws JSONException. The page needs at least one
     * line, because clampSelection reads the first and last.
     */
    public void drawUserUnderlines(View view, Canvas canvas, PageMark mark) throws JSONException {
        if (view instanceof PageView) {
            PageView pv = (PageView) view;
            if (!mark.getPuid().equalsIgnoreCase(CReader.get().getUserPuid())) return;
            PageInfo info = pv.getEpubPage().getPageInfo();
            if (info == null || info.textInfo == null) {
                return;
            }
            TextLineInfo[] lines = info.textInfo.lineArr;

            WordInfo startWordInfo = findWordByOffset(mark.getFileId(), mark.getOffset(), mark.getContentId(), pv);
            WordInfo endWordInfo = findWordByOffset(mark.getFileId2(), mark.getOffset2(), mark.getContentId2(), pv);

            // 划词的起点或终点须在显示范围内
            WordInfo[] WordInfos = clampSelection(startWordInfo, endWordInfo, info.textInfo, mark);
            if (null != WordInfos) {
                startWordInfo = WordInfos[0];
                endWordInfo = WordInfos[1];
            }
            if (startWordInfo == null || endWordInfo == null) {
                return;
            }

            TextLineInfo startLine = lines[startWordInfo.lineIndex];
            TextLineInfo endLine = lines[endWordInfo.lineIndex];
            RectF rect;

            // A start line after the end line draws nothing.
            for (int i = startLine.index; i <= endLine.index; i++) {
                TextLineInfo l = lines[i];

                // 划词范围内每一行的首尾单词
                WordInfo firstWordInfo = l.firstWordInfo();
                WordInfo lastWordInfo = l.lastWordInfo();
                // The body is parsed again for every line, and the shared paint takes the
                // resulting colour until the next line or call replaces it.
                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(mark.getMark());
                // Without a "colorIndex", the first highlight colour (light red) is used.
                int colorIndex = 0;
                if (jsonObject.has("colorIndex")) {
                    colorIndex = jsonObject.getInt("colorIndex");
                }
                paint.setColor(getHighlightColor(view.getContext(), pv.getStyle(), colorIndex));

                // 同一行划线
                if (i == startLine.index && startLine.index == endLine.index) {
                    rect = underlineRect(startWordInfo.x, startLine.y + startLine.height, endWordInfo.x + endWordInfo.width, startLine.y + startLine.height);
                    // Only rect.top is used, so the stroke sits one pixel below the scaled line
                    // bottom.
                    canvas.drawLine(rect.left, rect.top, rect.right, rect.top, paint);
                }
                // 划词范围内的最后一行划线
                else if (i == endLine.index) {
                    rect = underlineRect(firstWordInfo.x, endLine.y + endLine.height, endWordInfo.x + endWordInfo.width, endLine.y + endLine.height);
                    canvas.drawLine(rect.left, rect.top, rect.right, rect.top, paint);
                }
                // 划词范围内的第一行划线
                else if (i == startLine.index) {
                    rect = underlineRect(startWordInfo.x, startLine.y + startLine.height, lastWordInfo.x + lastWordInfo.width, startLine.y + startLine.height);
                    canvas.drawLine(rect.left, rect.top, rect.right, rect.top, paint);
                }
                // 整行划线
                else {
                    rect = underlineRect(firstWordInfo.x, l.y + l.height, lastWordInfo.x + lastWordInfo.width, l.y + l.height);
                    canvas.drawLine(rect.left, rect.top, rect.right, rect.top, paint);
                }
            }
        }
    }

    /**
     * 获取高亮色
     */
    @SuppressWarnings("deprecation")
    private int getHighlightColor(Context context, int style, int colorIndex) {
        // The colour resource is chosen from the page style and colour index, then resolved
        // through the application context.
        return getColor2(context.getApplicationContext(), ColorHelper.getHighlightColorRes(style, colorIndex));
    }


    private int getColor2(Context context, int id) {
        // Single-argument Resources.getColor, deprecated on newer Android levels, resolves the
        // colour without a theme.
        return context.getResources().getColor(id);
    }

    /**
     * Returns the first mark in the view's list whose area contains the point, or null. Through
     * isPointInMark, a hit also replaces the current selection with that mark's range.
     */
    public PageMark findMarkAt(float x, float y, PageView pv) {
        List<PageMark> marks = pv.getMarkList();
        if (isEmptyCollection(marks)) return null;
        PageMark mark = null;
        for (int i = 0; i < marks.size(); i++) {
            PageMark pointMark = marks.get(i);
            if (isPointInMark(x, y, pv, pointMark)) {
                mark = pointMark;
                break;
            }
        }
        return mark;
    }

    /**
     * Tests the point, in pixels, against the mark's range clamped to this page, and on a hit
     * stores that range as the current selection. For one line the area is the box from the start
     * word to the end word. For two lines it is the start line from the start word on, the end
     * line up to the end word, or the band between them.
     */
    private boolean isPointInMark(float x, float y, PageView pv, PageMark pageMark) {
        if (pageMark == null) {
            return false;
        }

        if (pv.getEpubPage().getPageInfo() == null) {
            return false;
        }

        WordInfo start = findWordByOffset(pageMark.getFileId(), pageMark.getOffset(), pageMark.getContentId(), pv);
        WordInfo end = findWordByOffset(pageMark.getFileId2(), pageMark.getOffset2(), pageMark.getContentId2(), pv);
        PageInfo pi = pv.getEpubPage().getPageInfo();
        if (pi == null || pi.textInfo == null) {
            return false;
        }
        TextLineInfo[] lines = pi.textInfo.lineArr;
        boolean flag = false;
        RectF rect;

        // 划词的起点或终点须在显示范围内
        WordInfo[] WordInfos = clampSelection(start, end, pi.textInfo, pageMark);
        if (null != WordInfos) {
            start = WordInfos[0];
            end = WordInfos[1];
        }

        if (start != null && end != null) {
            TextLineInfo startLine = lines[start.lineIndex];
            TextLineInfo endLine = lines[end.lineIndex];
            // rect and rect1 serve the two-line case; the one-line case builds its own box.
            rect = scaleRect(start.x, start.y, startLine.lastWordInfo().x + startLine.lastWordInfo().width, startLine.lastWordInfo().y + startLine.lastWordInfo().height);
            RectF rect1 = scaleRect(endLine.firstWordInfo().x, endLine.firstWordInfo().y, end.x + end.width, end.y + end.height);
            if (endLine.index == startLine.index) {
                rect = scaleRect(start.x, start.y, end.x + end.width, end.y + end.height);
                if (rect.contains(x, y)) {
                    startWord = start;
                    endWord = end;
                    flag = true;
                } else {
                    flag = false;
                }
            } else if (endLine.index - startLine.index == 1) {//两行
                // The band runs from the bottom of the start word to the top of the end word, and
                // from the start word's x to the end word's right edge.
                RectF MiddleRect = scaleRect(start.x, start.y + start.height, end.x + end.width, end.y);
                if (rect.contains(x, y) || rect1.contains(x, y) || MiddleRect.contains(x, y)) {
                    startWord = start;
                    endWord = end;
                    flag = true;
                } else {
                    flag = false;
                }
            } else if (endLine.index - startLine.index > 1) {//超过两行
                for (int i = startLine.index; i <= endLine.index; i++) {
                    TextLineInfo l = lines[i];
                    int lineStartWordX = l.firstWordInfo().x;
                    int lineStartWordY = l.firstWordInfo().y;
                    // l.width is added to the first word's x, so with more than two lines every
                    // line in the range counts across its full width from its first word.
                    int lineEndWordX = l.width;
                    int lineEndWordY = l.height;
                    RectF rect3 = scaleRect(lineStartWordX, lineStartWordY, lineStartWordX + lineEndWordX, lineStartWordY + lineEndWordY);
                    if (rect3.contains(x, y)) {
                        flag = true;
                        startWord = start;
                        endWord = end;
                        break;
                    }
                }
            }
        }

        return flag;
    }

    private boolean isEmptyCollection(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Returns the smallest first-word x over all lines in layout units, or 0 for a page with no
     * lines. getSelectedText treats lines starting right of it as paragraph starts.
     */
    private float getLeftmostX(PageView pv) {
        TextLineInfo[] textLines = pv.getEpubPage().getPageInfo().textInfo.lineArr;
        float x;
        if (textLines.length > 0) {
            WordInfo[] firstWords = new WordInfo[textLines.length];
            for (int i = 0; i < textLines.length; i++) {
                TextLineInfo tl = textLines[i];
                firstWords[i] = tl.firstWordInfo();
            }
            x = firstWords[0].x;
            for (WordInfo w : firstWords) {
                if (w.x < x) {
                    x = w.x;
                }
            }
        } else {
            x = 0;
        }
        return x;
    }

    /**
     * Rebuilds the text between startWord and endWord line by line from the page layout. Returns
     * an empty string while either word is unset. Lines whose first word sits right of the
     * leftmost line start get an ideographic space indent from getLineText, and on later lines
     * also a line break.
     */
    public String getSelectedText(PageView pv) {
        StringBuilder selectedText = new StringBuilder();
        if (startWord == null || endWord == null) {
            return selectedText.toString();
        }

        float leftmostX = getLeftmostX(pv);
        TextLineInfo[] lines = pv.getEpubPage().getPageInfo().textInfo.lineArr;
        TextLineInfo startLine = lines[startWord.lineIndex];
        TextLineInfo endLine = lines[endWord.lineIndex];
        if (startLine == null || endLine == null) {
            return selectedText.toString();
        }

        for (int i = startLine.index; i <= endLine.index; i++) {
            TextLineInfo l = lines[i];
            boolean startsNewParagraph = l.firstWordInfo().x > leftmostX;
            // Tells whether an indent has already been written, judged by an ideographic space in
            // the text built so far.
            boolean hasIndent = selectedText.toString().contains("\u3000");
            // 同一行选中
            if (i == startLine.index && startLine.index == endLine.index) {
                selectedText.append(getLineText(endLine, true, true, startsNewParagraph, hasIndent));
            }
            // 划词范围内的最后一行
            else if (i == endLine.index) {
                selectedText.append(getLineText(endLine, false, true, startsNewParagraph, hasIndent));
            }
            // 划词范围内的第一行
            else if (i == startLine.index) {
                selectedText.append(getLineText(startLine, true, false, startsNewParagraph, hasIndent));
            }
            // 中间行
            else {
                selectedText.append(getLineText(l, false, false, startsNewParagraph, hasIndent));
            }
        }
        return selectedText.toString();
    }

    /**
     * Collects one line's words that fall inside the selection, ordering words by contentId, then
     * offset. The start line takes words from startWord on, the end line takes words up to
     * endWord, a single line applies both limits, and a middle line takes every word.
     */
    private String getLineText(TextLineInfo line, boolean isSelectionStart,
                               boolean isSelectionEnd, boolean newLine, boolean hasIndent) {
        StringBuilder head = new StringBuilder();

        if (isSelectionStart && isSelectionEnd) {
            // 选区起点和终点在同一行
            for (int i = 0; i < line.wordArr.length; i++) {
                WordInfo word = line.wordArr[i];
                if (isAtOrAfter(word, startWord) && isAtOrBefore(word, endWord)) {
                    head.append(word.toWord());
                }
            }
        } else if (isSelectionStart) {
            // 选中到行尾
            boolean first = true;
            for (int i = 0; i < line.wordArr.length; i++) {
                WordInfo word = line.wordArr[i];
                if (isAtOrAfter(word, startWord)) {
                    // The indent goes before the first selected word of the line.
                    if (first && newLine && hasIndent) {
                        // When an indent is already in the text, a line break goes before the new
                        // indent.
                        head.append("\n" + "　");
                    } else if (first && newLine) {
                        head.append("　");
                    }
                    first = false;
                    head.append(word.toWord());
                }
            }
        } else if (isSelectionEnd) {
            // 选中到行首
            for (int i = 0; i < line.wordArr.length; i++) {
                WordInfo word = line.wordArr[i];
                if (isAtOrBefore(word, endWord)) {
                    // Only the line's first word can carry the break and indent, so it is written
                    // once per line.
                    if (i == 0 && newLine) {
                        head.append("\n" + "　");
                    }
                    head.append(word.toWord());
                }
            }
        } else {
            // 页内这一行不是选区的起点或终点
            WordInfo last = line.wordArr[line.wordArr.length - 1];
            for (int i = 0; i < line.wordArr.length; i++) {
                WordInfo word = line.wordArr[i];
                if (isAtOrBefore(word, last)) {
                    if (i == 0 && newLine) {
                        head.append("\n" + "　");
                    }
                    head.append(word.toWord());
                }
            }
        }
        return head.toString();
    }

    private boolean isAtOrAfter(WordInfo one, WordInfo two) {
        // Reading order compares contentId first, then offset, inclusive. Example: content 3
        // offset 10 is after content 3 offset 4, and content 2 offset 99 is before content 3
        // offset 0.
        return one.contentId > two.contentId || (one.contentId == two.contentId && one.offset >= two.offset);
    }

    private boolean isAtOrBefore(WordInfo one, WordInfo two) {
        return one.contentId < two.contentId || (one.contentId == two.contentId && one.offset <= two.offset);
    }

    /**
     * Fetches the image bytes for an entry path from the native document and writes them to one
     * fixed file under external storage, replacing the previous image. Then opens the image screen
     * on that file. Does nothing when no bytes come back. A write error is logged and the screen
     * is not opened.
     */
    public void saveImageAndShow(Context context, String entryPath) {
        byte[] bytes = EpubDocument.get().nativeGetImageByPath(entryPath);
        if (bytes != null) {
            File file = new File(Environment.getExternalStorageDirectory(),
                    "elnoren/iLibrary/tempImg/tempReaderImage.bmp");
            File parent = file.getParentFile();
            if (!parent.isDirectory()) {
                // Creates the folder on first use.
                parent.mkdirs();
            }
            if (file.isFile()) {
                file.delete();
            }
            try {
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(bytes);
                fos.close();
                // 打开ShowImageActivity
                openImageActivity(context, file.getAbsolutePath());
            } catch (IOException e) {
                Log.e("PageMarkUtils", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Returns the first opened share note whose badge area beside its start word contains the
     * point, or null. The areas use the badge sizes from the last drawCountBadge, which are zero
     * until a badge is drawn.
     */
    public PageMark findShareNoteAt(float x, float y, PageView pv) {
        List<PageMark> marks = pv.getOpenedShareNoteList();
        if (isEmptyCollection(marks)) return null;
        PageMark mark = null;
        for (int i = 0; i < marks.size(); i++) {
            PageMark pointMark = marks.get(i);
            if (isPointInLargeBadge(x, y, pv, pointMark) ||
                    isPointInSmallBadge(x, y, pv, pointMark)) {
                mark = pointMark;
                break;
            }
        }
        return mark;
    }

    /**
     * Round-badge hit box: starts at the word's right edge, is two radii plus 10 pixels wide, and
     * extends one radius above and below the word.
     */
    private boolean isPointInSmallBadge(float x, float y, PageView pv, PageMark pageMark) {
        if (pageMark == null) {
            return false;
        }
        if (pv.getEpubPage().getPageInfo() == null) {
            return false;
        }

        WordInfo word = findWordByOffset(pageMark.getFileId(), pageMark.getOffset(), pageMark.getContentId(), pv);
        PageInfo pi = pv.getEpubPage().getPageInfo();

        if (pi == null || pi.textInfo == null) {
            return false;
        }

        if (word != null) {
            RectF rect = new RectF();
            rect.left = (word.x + word.width) * density;
            rect.right = (word.x + word.width) * density + badgeRadius * 2 + 10;
            rect.top = (word.y) * density - badgeRadius;
            rect.bottom = (word.y + word.height) * density + badgeRadius;
            return rect.contains(x, y);
        }


        return false;
    }

    /**
     * Pill-badge hit box: starts at the word's right edge, is the badge width plus 10 pixels wide,
     * and extends half the badge height above and below the word.
     */
    private boolean isPointInLargeBadge(float x, float y, PageView pv, PageMark pageMark) {
        if (pageMark == null) {
            return false;
        }
        if (pv.getEpubPage().getPageInfo() == null) {
            return false;
        }

        WordInfo word = findWordByOffset(pageMark.getFileId(), pageMark.getOffset(), pageMark.getContentId(), pv);
        PageInfo pi = pv.getEpubPage().getPageInfo();

        if (pi == null || pi.textInfo == null) {
            return false;
        }

        if (word != null) {
            RectF rect = new RectF();
            rect.left = (word.x + word.width) * density;
            rect.right = (word.x + word.width) * density + badgeWidth + 10;
            rect.top = (word.y) * density - badgeHeight / 2;
            rect.bottom = (word.y + word.height) * density + badgeHeight / 2;
            return rect.contains(x, y);
        }
        return false;
    }

    private void openImageActivity(Context context, String filePath) {
        Intent intent = new Intent(context, ShowImageActivity.class);
        intent.putExtra("filePath", filePath);

        // Starting an activity from a context that is not an Activity, such as the application
        // context, requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
