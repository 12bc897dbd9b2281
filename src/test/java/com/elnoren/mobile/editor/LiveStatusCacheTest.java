/*
 * Checks that LiveStatusCache looks up a live course card's status from the stub live service. The
 * card is found in a note, and the stub is primed with status 1 for stream-7, the stream named in
 * the card's description. The status must reach both the listener and getStatus, keyed by the
 * card's cid.
 */
package com.elnoren.mobile.editor;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.elnoren.TestSupport;
import com.elnoren.mobile.editor.manager.LiveStatusCache;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.live.LiveStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.EditorRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LiveStatusCacheTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aLiveCardInANoteGetsItsStatusFromTheLiveService() throws Exception {
        StubServer.start();
        EditorRoutes.setLiveStatus("stream-7", 1);
        Attachment live = Attachment.getAttachmentFromJson("{\"attachmentType\":15,\"cid\":\"live1\","
                + "\"att_chat_course\":{\"type\":4,\"title\":\"直播课\",\"description\":{\"streamName\":\"stream-7\",\"vdoid\":\"v7\"}}}");
        final List<String> changes = new ArrayList<>();
        LiveStatusCache cache = new LiveStatusCache(app);
        cache.setListener(new LiveStatusCache.LiveStatusListener() {
            @Override
            public void onStatusChanged(String cid, LiveStatus status) {
                changes.add(cid + ":" + status.getLivestatus());
            }
        });

        // subscribeLive returns before the status arrives, so the test waits for the listener to
        // fire.
        cache.subscribeLive(live);
        TestSupport.waitFor(() -> !changes.isEmpty());
        assertEquals("live1:1", changes.get(0));
        assertEquals(1, cache.getStatus("live1").getLivestatus());
        cache.clear();
    }
}
