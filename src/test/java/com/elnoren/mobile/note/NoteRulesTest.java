/*
 * Checks note rules that need no screen. ContentItems splits a note body into text and image items
 * around the PREFIX marker and writes the body back. Note derives a title when it has none, and
 * setting its first attachment renews its JSON attachment string. NoteSortManager orders a mixed
 * list of notebooks and notes. Each test builds its inputs in memory on the Robolectric
 * application.
 */
package com.elnoren.mobile.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoteRulesTest {
    private static final String PREFIX = "（№♂◎┟ξψ╽";
    /**
     * PREFIX followed by this 32-character CODE and a closing full-width parenthesis is the shape
     * the first test reads as one image item.
     */
    private static final String CODE = "0123456789abcdef0123456789abcdef";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The timeout bounds the parse of the unclosed marker: a parse that never ends fails after ten
     * seconds instead of hanging the run.
     */
    @Test(timeout = 10000)
    public void aBodyWithAnUnclosedMarkerParsesAndWritesBackUnchanged() {
        String body = "前" + PREFIX + CODE + "）中" + PREFIX + "（№♂◎┟ξψ╽1） 后" + PREFIX + "未闭合";
        ContentItems items = new ContentItems(app);
        items.setContentText(body);

        // Only the first marker is complete. The second has a body that is not a code, and the
        // third is never closed. So everything from 中 to the end stays one text item, giving 3
        // items.
        assertEquals(3, items.size());
        assertEquals("前", ((NoteText) items.get(0)).getText());
        assertEquals(CODE, ((NoteImage) items.get(1)).getCode());
        assertEquals("中" + PREFIX + "（№♂◎┟ξψ╽1） 后" + PREFIX + "未闭合", ((NoteText) items.get(2)).getText());
        // Writing back must reproduce the body exactly, broken markers included.
        assertEquals(body, items.getContentText());

        Note note = new Note();
        note.setContent(PREFIX + "x");
        // The Note overload reads the note's content. A content of just the prefix and one
        // character must come back unchanged.
        items.setContentText(note);
        assertEquals(PREFIX + "x", items.getContentText());
    }

    @Test
    public void aNoteWithoutTitleIsNamedByItsTextThenImagesThenAttachments() {
        Note note = new Note();
        note.setContent("\n   \n  第一行  \n第二行");
        // Blank leading lines are skipped, and the first non-blank line is trimmed.
        assertEquals("第一行", note.getNoteTitle(app));

        note.setContent("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
        // The content is 31 characters long; the title keeps the first 28 and appends "...".
        assertEquals("一二三四五六七八九十一二三四五六七八九十一二三四五六七八...", note.getNoteTitle(app));

        note.setContent(PREFIX + CODE + "）");
        assertEquals("[图片]", note.getNoteTitle(app));

        // Attachments held only as JSON still name the note.
        note.setContent(null);
        note.setAttachments("[{\"attachmentType\":2,\"att_note\":{\"cid\":\"n1\"}}]");
        // With no content, the title falls back to the first attachment's type: 2 gives [附件], 14
        // gives [红包], and no attachments give an empty title.
        assertEquals("[附件]", note.getNoteTitle(app));
        note.setAttachments("[{\"attachmentType\":14,\"att_red_packet\":{}}]");
        assertEquals("[红包]", note.getNoteTitle(app));
        note.setAttachments(null);
        assertEquals("", note.getNoteTitle(app));
    }

    @Test
    public void settingTheFirstAttachmentRenewsTheJsonForm() {
        Note note = new Note();
        note.setAttachments("[{\"attachmentType\":2,\"att_note\":{\"cid\":\"n1\"}}]");
        // other is the parsed n1 attachment, taken before the JSON string is replaced with an n2
        // one.
        com.elnoren.mobile.group.Attachment other = note.getAttachment().get(0);
        note.setAttachments("[{\"attachmentType\":2,\"att_note\":{\"cid\":\"n2\"}}]");
        note.setAttachment0(other);
        // setAttachment0 must rebuild the JSON string from the object, so n1 returns and n2 is
        // gone.
        assertTrue(note.getAttachments().contains("n1"));
        assertTrue(!note.getAttachments().contains("n2"));
    }

    @Test
    public void notebooksComeFirstThenPinnedNotesThenBySortThenNewest() {
        NoteBook book = new NoteBook();
        book.setCid("b");
        Note pinned = note("pinned", 1, 9, 1);
        Note low = note("low", 0, 1, 1);
        Note older = note("older", 0, 2, 100);
        Note newer = note("newer", 0, 2, 200);
        List<Parcelable> items = new ArrayList<Parcelable>(Arrays.asList(older, low, newer, book, pinned));

        new NoteSortManager(app).sort(items);

        // The notebook comes first. The top 1 note follows despite its sort of 9. Then comes
        // ascending sort, so low (1) precedes the two notes at 2. Between those, the later update
        // time (200) precedes 100.
        assertEquals(Arrays.<Parcelable>asList(book, pinned, low, newer, older), items);
    }

    /**
     * Builds a note with the given cid, top flag, sort value and update time, the four fields the
     * sort test varies.
     */
    private static Note note(String cid, int top, double sort, long updateTime) {
        Note note = new Note();
        note.setCid(cid);
        note.setTop(top);
        note.setSort(sort);
        note.setUpdateTime(updateTime);
        return note;
    }
}
