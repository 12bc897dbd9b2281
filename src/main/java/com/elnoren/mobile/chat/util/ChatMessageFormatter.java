/*
 * Builds the red-packet tip text, naming the viewer as 你 when the tip's user is the signed-in
 * account and using the default user name otherwise.
 */
package com.elnoren.mobile.chat.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.study.account.AccountManager;

/**
 * The tip line of a taken red packet: who took it, with "红包" in red.
 */
public class ChatMessageFormatter {

    public static CharSequence format(Context context, ChatMessageTip tip) {
        // A null show-user id always takes the default name.
        String who = tip.getShowUserId() != null
                && tip.getShowUserId().equals(AccountManager.getInstance().getAccount().getUid())
                ? "你" : tip.getShowDefaultUserName();
        String text = who + "领取了红包";
        SpannableString span = new SpannableString(text);
        // The text always ends in the two characters 红包, so the range length - 2 to length colours
        // exactly that word; changing the suffix means changing this range too.
        span.setSpan(new ForegroundColorSpan(0xFFF86161), text.length() - 2, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
