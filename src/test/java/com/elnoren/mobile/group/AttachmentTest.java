/*
 * Checks that Attachment parses a JSON array of typed payloads and keeps them through both Parcel
 * and Gson round trips. LIST mixes four types, each with its payload under its own key: a cloud
 * file, a shared teacher screen, a live chat course and a group. The parcel helper writes one
 * attachment to a real Parcel and reads it back. Tests then compare the copy field by field or
 * through compareTo, which returns true when two attachments refer to the same item.
 */
package com.elnoren.mobile.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.fanzhou.common.GsonProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AttachmentTest {
    private static final String LIST = "["
            + "{\"attachmentType\":18,\"att_clouddisk\":{\"fileId\":\"file-9\",\"name\":\"期中.pdf\",\"puid\":\"2001\"}},"
            + "{\"attachmentType\":46,\"att_shareTeacherScreen\":{\"title\":\"屏幕共享\",\"logo\":\"http://x/l.png\"}},"
            + "{\"attachmentType\":15,\"att_chat_course\":{\"id\":\"c1\",\"title\":\"化学直播\",\"description\":{\"streamName\":\"stream-1\"}}},"
            + "{\"attachmentType\":7,\"att_group\":{\"groupId\":\"g1\",\"name\":\"数学组\"}}]";

    /**
     * Rewinding to position 0 before reading is required, or the read would start past the written
     * data. The Parcel is recycled once the copy exists.
     */
    private static Attachment parcel(Attachment attachment) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(attachment, 0);
        parcel.setDataPosition(0);
        Attachment copy = parcel.readParcelable(Attachment.class.getClassLoader());
        parcel.recycle();
        return copy;
    }

    @Test
    public void attachmentsRoundTripThroughJsonAndParcelWithTheirPayloads() {
        ArrayList<Attachment> list = Attachment.getAttachmentsFromJson(LIST);
        assertEquals(4, list.size());
        for (Attachment attachment : list) {
            // Parcel first, then JSON out and back in with the shared Gson, so a field lost by
            // either route fails the asserts below.
            Attachment back = GsonProvider.getGson().fromJson(GsonProvider.getGson().toJson(parcel(attachment)), Attachment.class);
            assertEquals(attachment.getAttachmentType(), back.getAttachmentType());
            assertEquals(attachment.getTitle(), back.getTitle());
            assertEquals(attachment.getTypeLabel(), back.getTypeLabel());
            assertEquals(attachment.getId(), back.getId());
            assertTrue(attachment.compareTo(back));
        }
        Attachment screen = parcel(list.get(1));
        assertEquals("屏幕共享", screen.getTitle());
        // For a shared screen, the image address comes from the payload's logo.
        assertEquals("http://x/l.png", screen.getImageSrc(RuntimeEnvironment.getApplication()).getUrl());
        // The chat course's nested description supplies the stream name through getLiveParams.
        assertEquals("stream-1", parcel(list.get(2)).getAtt_chat_course().getLiveParams().getStreamName());
    }

    @Test
    public void aCloudFileWithoutResidIsIdentifiedByItsFileIdAndGetsAStableCid() {
        Attachment first = Attachment.getAttachmentsFromJson(LIST).get(0);
        // A second, separate parse gives the same cid, so it is not random per object; parceling
        // keeps it too.
        Attachment second = Attachment.getAttachmentsFromJson(LIST).get(0);
        assertEquals("file-9", first.getId());
        assertNotNull(first.getCid());
        assertEquals(first.getCid(), second.getCid());
        assertEquals(first.getCid(), parcel(first).getCid());
    }

    @Test
    public void compareToTellsItemsApartPerType() {
        ArrayList<Attachment> a = Attachment.getAttachmentsFromJson(LIST);
        // b differs only in the group id and the chat course id, while the cloud file's fileId is
        // unchanged. So index 0 still matches, 3 and 2 do not, and a cloud file never matches a
        // group.
        ArrayList<Attachment> b = Attachment.getAttachmentsFromJson(LIST.replace("g1", "g2").replace("c1", "c2"));
        assertTrue(a.get(0).compareTo(b.get(0)));
        assertFalse(a.get(3).compareTo(b.get(3)));
        assertFalse(a.get(2).compareTo(b.get(2)));
        assertFalse(a.get(0).compareTo(a.get(3)));
    }

    @Test
    public void aPayloadWithoutTitleFallsBackToItsLabel() {
        // The note payload has only a cid and no title field.
        Attachment note = Attachment.getAttachmentsFromJson("[{\"attachmentType\":2,\"att_note\":{\"cid\":\"n1\"}}]").get(0);
        assertTrue(note.getTitle(), note.getTitle().startsWith("未命名"));
    }

    @Test
    public void parcelledTopicsSubjectsNotesGroupsChatGroupsAndWebPagesKeepAllTheirFields() {
        // One entry for each of six more types, each carrying a field checked after parceling.
        ArrayList<Attachment> list = Attachment.getAttachmentsFromJson("["
                + "{\"attachmentType\":1,\"att_topic\":{\"id\":5,\"title\":\"讨论\",\"creatorName\":\"李雷\"}},"
                + "{\"attachmentType\":3,\"att_subject\":{\"subjectTitle\":\"专题\",\"aid\":\"a1\"}},"
                + "{\"attachmentType\":2,\"att_note\":{\"cid\":\"n1\",\"shareUrl\":\"http://x/n1\"}},"
                + "{\"attachmentType\":7,\"att_group\":{\"groupId\":\"g1\",\"groupName\":\"数学组\"}},"
                + "{\"attachmentType\":23,\"att_chat_group\":{\"groupId\":\"cg1\",\"groupName\":\"班级群\"}},"
                + "{\"attachmentType\":25,\"att_web\":{\"url\":\"http://x/page\",\"toolbarType\":2}}]");
        assertEquals("李雷", parcel(list.get(0)).getAtt_topic().getCreatorName());
        assertEquals("a1", parcel(list.get(1)).getAtt_subject().getAid());
        assertEquals("http://x/n1", parcel(list.get(2)).getAtt_note().getShareUrl());
        assertEquals("数学组", parcel(list.get(3)).getAtt_group().getGroupName());
        assertEquals("班级群", parcel(list.get(4)).getAtt_chat_group().getGroupName());
        assertEquals(2, parcel(list.get(5)).getAtt_web().getToolbarType());
    }
}
