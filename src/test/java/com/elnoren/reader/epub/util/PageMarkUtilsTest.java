package com.elnoren.reader.epub.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.FileInfo;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.nativeapi.PageInfo;
import com.elnoren.reader.epub.nativeapi.PageTextInfo;
import com.elnoren.reader.epub.nativeapi.TextLineInfo;
import com.elnoren.reader.epub.nativeapi.WordInfo;
import com.elnoren.reader.epub.widget.PageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PageMarkUtilsTest {
    private PageMarkUtils utils;
    private PageView pageView;
    private TextLineInfo[] lines;
    /**
     * Drawing target only; its pixels are never checked.
     */
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));

    /** A page of file 1: two lines of paragraph 5, two words each (offsets 0..3). */
    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // setSelection at the end of setUp gives every test the same starting selection on this
        // instance.
        utils = PageMarkUtils.getInstance(app);
        lines = new TextLineInfo[2];
        for (int l = 0; l < 2; l++) {
            lines[l] = new TextLineInfo();
            lines[l].index = l;
            lines[l].y = 10 + l * 20;
            lines[l].height = 20;
            lines[l].width = 20;
            lines[l].wordArr = new WordInfo[2];
            for (int w = 0; w < 2; w++) {
                WordInfo word = new WordInfo();
                word.x = 10 + w * 10;
                word.y = lines[l].y;
                word.width = 10;
                word.height = 20;
                word.lineIndex = l;
                word.contentId = 5;
                word.offset = l * 2 + w;
                lines[l].wordArr[w] = word;
            }
        }
        PageInfo info = new PageInfo();
        info.textInfo = new PageTextInfo();
        info.textInfo.fileId = 1;
        info.textInfo.lineArr = lines;
        FileInfo file = new FileInfo();
        file.setFileId(1);
        EpubPage page = new EpubPage();
        page.setFileInfo(file);
        page.setPageInfo(info);
        // The PageView only carries the page for these calls and is never laid out.
        pageView = new PageView(app, null);
        pageView.setEpubPage(page);
        utils.setSelection(lines[1].wordArr[0], lines[1].wordArr[1]);
    }

    @Test
    public void aMarkThatBeginsInAnEarlierChapterIsDrawnFromThisPagesFirstWord() {
        utils.drawSelection(pageView, canvas, new PageMark(0, 9, 0, 1, 5, 2, "p"));
        assertArrayEquals(new int[]{0, 1}, utils.getSelectionLineRange());
    }

    @Test
    public void aMarkThatIsNotOnThePageKeepsTheSelection() {
        // The mark does not touch this page, so drawing it leaves the selection's range [1, 1].
        utils.drawSelection(pageView, canvas, new PageMark(2, 0, 0, 2, 0, 5, "p"));
        assertArrayEquals(new int[]{1, 1}, utils.getSelectionLineRange());
    }

    @Test
    public void theMiddleOfASelectionOfTheFirstTwoLinesIsOnThoseLines() {
        utils.setSelection(lines[0].wordArr[0], lines[1].wordArr[1]);
        int[] middle = utils.getMiddleLinePosition(pageView.getEpubPage().getPageInfo());
        assertEquals(10, middle[1]);
    }
}
