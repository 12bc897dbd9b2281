/*
 * Checks how ChatMessageTip.getShowMsg builds its display text. A tip for a message the user
 * recalled carries a clickable link only when it is recent and the second argument is false. A
 * message set with setMsg replaces the type's text, and its markup is parsed; once a text colour
 * is set and the second argument is true, the markup stays literal. A user name containing markup
 * is shown literally, and the result is the same on a repeat call.
 */
package com.elnoren.mobile.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatMessageTipTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a TYPE_REVOKE_BY_ME tip timed age milliseconds in the past.
     */
    private static ChatMessageTip recall(long age) {
        ChatMessageTip tip = new ChatMessageTip();
        tip.setType(ChatMessageTip.TYPE_REVOKE_BY_ME);
        tip.setDescription("原来的话");
        tip.setTime(System.currentTimeMillis() - age);
        return tip;
    }

    /**
     * True only for Spanned text holding at least one ClickableSpan.
     */
    private static boolean hasLink(CharSequence text) {
        return text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class).length > 0;
    }

    @Test
    public void reEditIsOfferedOnlyWithinTenMinutesAndNotWhenCopying() {
        // At 9 minutes old the link is present, and at 11 minutes it is gone, so the cutoff lies
        // between them. A brand-new tip rendered with true still has no link.
        assertTrue(hasLink(recall(9 * 60 * 1000).getShowMsg(context, false)));
        CharSequence late = recall(11 * 60 * 1000).getShowMsg(context, false);
        assertFalse(hasLink(late));
        assertEquals("你撤回了一条消息\n（此提示仅自己可见）", late.toString());
        assertFalse(hasLink(recall(0).getShowMsg(context, true)));
    }

    @Test
    public void aSetMessageWinsOverTheTypeAndAColourShowsItAsText() {
        ChatMessageTip tip = new ChatMessageTip();
        tip.setType(ChatMessageTip.TYPE_ENTER_COURSE);
        tip.setMsg("<b>欢迎</b>");
        assertEquals("欢迎", tip.getShowMsg(context, false).toString());
        tip.setTextColor(0xffff0000);
        assertEquals("<b>欢迎</b>", tip.getShowMsg(context, true).toString());
    }

    @Test
    public void aJoinTipShownAgainKeepsMarkupInTheNameAsText() {
        ChatMessageTip tip = new ChatMessageTip();
        tip.setType(ChatMessageTip.TYPE_ENTER_COURSE);
        tip.setShowDefaultUserName("<b>A&B</b>");
        assertEquals("<b>A&B</b>加入了课堂", tip.getShowMsg(context, false).toString());
        // The call is repeated to show that the first call does not alter the name or the output
        // of later calls.
        assertEquals("<b>A&B</b>加入了课堂", tip.getShowMsg(context, false).toString());
    }
}
