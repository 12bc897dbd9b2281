/*
 * Robolectric tests of the live course card that AttachmentViewFactory makes for a type 15
 * attachment with a course, against the stub server's live status routes. They check that the tip
 * follows the status the card polls, that a tap opens the live player, that an ended live with
 * replays asks first and then opens the replay page, that binding the card again without tips
 * drops the earlier live, and that an error page from the status server neither crashes the app
 * nor stops later polls.
 */
package com.elnoren.mobile.chat;

import static com.elnoren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.mobile.NoteUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.AttachmentViewFactory;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.live.LivePlayActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.ChatRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LiveAttachmentCardTest {
    private AppCompatActivity host;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private ViewAttachment show(String course) {
        // Type 15 with att_chat_course set makes the factory return the live card, and showTip
        // true lets the card show its status tip.
        Attachment attachment = Attachment.getAttachmentsFromJson("[{\"attachmentType\":15,\"att_chat_course\":" + course + "}]").get(0);
        ViewAttachment card = AttachmentViewFactory.create(host, attachment, true);
        FrameLayout root = new FrameLayout(host);
        root.addView(card);
        // The card is set as the activity's content so its views are attached when the tests click
        // them.
        host.setContentView(root);
        return card;
    }

    private static Callable<Boolean> tipReads(final ViewAttachment card, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) card.findViewById(R.id.tvTip)).getText().toString());
            }
        };
    }

    @Test
    public void aLiveCardFollowsItsStatusAndOpensTheLive() throws Exception {
        // The stub reports stream-1 as not started before the card first asks.
        ChatRoutes.setLiveStatus("stream-1", 0, 0, 0);
        ViewAttachment card = show("{\"id\":\"c1\",\"title\":\"化学直播\",\"description\":"
                + "{\"streamName\":\"stream-1\",\"vdoid\":\"v1\",\"userName\":\"韩老师\",\"puid\":2999}}");
        assertEquals("主播:韩老师", ((TextView) card.findViewById(R.id.tvAnchor)).getText().toString());
        waitFor(tipReads(card, "直播未开始"));

        ChatRoutes.setLiveStatus("stream-1", 1, 0, 0);
        // Advancing the main looper's clock by 30 seconds lets the card's next status check run,
        // which sees the status changed just before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(tipReads(card, "正在直播"));

        // Taps are made on the card's first child.
        card.getChildAt(0).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(LivePlayActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anEndedLiveAsksBeforeItsWebReplayAndTheDialogCloses() {
        // This course carries its own liveStatus, so the tip is checked at once without waiting
        // for the server.
        ViewAttachment card = show("{\"id\":\"c2\",\"title\":\"物理直播\",\"liveStatus\":{\"livestatus\":4,\"ifreview\":0,\"reviewCount\":2},"
                + "\"description\":{\"streamName\":\"stream-2\",\"vdoid\":\"v2\"}}");
        assertEquals("直播回看", ((TextView) card.findViewById(R.id.tvTip)).getText().toString());
        card.getChildAt(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog must both close it and open the replay in the web viewer.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(WebAppCommonViewer.class.getName(), next.getComponent().getClassName());
        WebViewerParams params = (WebViewerParams) next.getSerializableExtra("webViewerParams");
        // The viewer's URL must be the replay address for stream-2.
        assertEquals(NoteUrls.getLiveReplayUrl("stream-2"), params.getUrl());
    }

    @Test
    public void aCardBoundAgainWithoutTipsNoLongerOpensItsEarlierLive() {
        ViewAttachment card = show("{\"id\":\"c4\",\"title\":\"英语直播\",\"liveStatus\":{\"livestatus\":1},"
                + "\"description\":{\"streamName\":\"stream-4\",\"vdoid\":\"v4\"}}");
        // Rebinding with showTip false and another course; the tap afterwards must start nothing,
        // neither the first course's live nor the new one's.
        card.bindAttachment(Attachment.getAttachmentsFromJson("[{\"attachmentType\":15,\"att_chat_course\":{\"id\":\"c5\","
                + "\"title\":\"语文直播\",\"liveStatus\":{\"livestatus\":1},\"description\":{\"streamName\":\"stream-5\"}}}]").get(0), false);
        card.getChildAt(0).performClick();
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void anErrorPageFromTheStatusServerDoesNotCrashTheApp() throws Exception {
        StubServer server = StubServer.start();
        StubServer.Route original = null;
        AtomicInteger errors = new AtomicInteger();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Uncaught exceptions from any thread are collected instead of ending the run; the earlier
        // handler is put back in finally.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ChatRoutes.setLiveStatus("stream-3", 0, 0, 0);
            ViewAttachment card = show("{\"id\":\"c3\",\"title\":\"生物直播\",\"description\":{\"streamName\":\"stream-3\",\"vdoid\":\"v3\"}}");
            waitFor(tipReads(card, "直播未开始"));

            // From here the status route answers 500 with an HTML page and counts each call; the
            // earlier route is kept for restoring.
            original = server.route("/live/status", request -> {
                errors.incrementAndGet();
                return new StubServer.Response(500, "text/html", "<html><body>Internal Server Error</body></html>");
            });
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            waitFor(() -> errors.get() > 0);
            // With normal answers back, a later poll must still update the tip, which shows
            // polling outlived the error.
            server.route("/live/status", original);
            ChatRoutes.setLiveStatus("stream-3", 1, 0, 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            waitFor(tipReads(card, "正在直播"));
            // No thread may have thrown while the error page was handled.
            assertEquals("[]", crashes.toString());
        } finally {
            // original is still null if the test failed before replacing the route, so only a
            // replaced route is restored.
            if (original != null) {
                server.route("/live/status", original);
            }
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
