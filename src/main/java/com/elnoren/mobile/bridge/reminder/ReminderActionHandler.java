/*
 * Implements the reminder module's callback by turning the strings and beans it hands over into
 * app screens. Attachments and live data arrive as JSON and are parsed with the shared Gson
 * instance before a type field picks the launcher. Reminders are wrapped for ForwardHelper, and
 * chat links go straight to ChatLinkOpener. The attachment and live paths return quietly when the
 * input is empty or parsing yields null.
 */
package com.elnoren.mobile.bridge.reminder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.chat.util.ChatLinkOpener;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.AttTopic;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.ui.GroupTopicLauncher;
import com.elnoren.mobile.live.LiveLauncher;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.note.AttNote;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.rklive.RkLiveLauncher;
import com.elnoren.reminder.bean.RemindBean;
import com.fanzhou.common.GsonProvider;
import com.fanzhou.util.StringUtil;

public class ReminderActionHandler implements com.elnoren.reminder.callback.ReminderCallback {
    @Override
    public void openAttachment(Context context, String strAtt) {
        if (StringUtil.isEmpty(strAtt)){
            return;
        }
        // Gson maps the JSON onto Attachment, and the attachment type then picks a screen. Types
        // other than 1, 2 and 8 fall through without opening anything.
        Attachment att = GsonProvider.getGson().fromJson(strAtt, Attachment.class);
        if (att==null){
            return;
        }
        switch (att.getAttachmentType()){
            case 1:
                openTopic(context, att.getAtt_topic());
                break;
            case 2:
                openNote(context, att.getAtt_note());
                break;
            case 8:
                openNotice(context, att.getAtt_notice());
                break;
        }
    }

    @Override
    public void openReminder(Context context, RemindBean remind) {
        // The reminder travels inside a SourceData tagged with source type 27, which is the only
        // input ForwardHelper.open gets here.
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(27);
        sourceData.setReminder(remind);
        ForwardHelper.open(context, sourceData);
    }

    @Override
    public void openLive(Context context, String liveString) {
        LiveParams liveParams = GsonProvider.getGson().fromJson(liveString, LiveParams.class);
        if (liveParams == null) {
            return;
        }
        // A value of 1 goes to RkLiveLauncher with the parsed object and its title. Any other
        // value passes the original JSON string to LiveLauncher, so on that path the parse only
        // serves to pick the branch.
        if (liveParams.getIsYunShi() == 1) {
            RkLiveLauncher.openLive(context, liveParams, liveParams.getLiveTitle());
        } else {
            LiveLauncher.openLive(context, liveString, null);
        }
    }

    @Override
    public void openChatLink(Context context, String url) {
        ChatLinkOpener.open(context, url);
    }

    private void openNotice(Context context, NoticeInfo noticeInfo) {
        if (noticeInfo == null) {
            return;
        }
        Intent intent = new Intent(context, NoticeBodyActivity.class);
        Bundle bundle = new Bundle();
        // NoticeBodyActivity receives only the notice id, under the key noticeId.
        bundle.putInt("noticeId", noticeInfo.getId());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private void openNote(Context context, AttNote note) {
        if (note == null) {
            return;
        }
        Intent intent = new Intent(context, ShowNoteActivity.class);
        // ShowNoteActivity is given the notebook cid and name plus the note's own cid.
        intent.putExtra("notebookCid", note.getNoteBookCid());
        intent.putExtra("notebookName", note.getNoteBookName());
        intent.putExtra("noteId", note.getCid());
        context.startActivity(intent);
    }

    private void openTopic(Context context, AttTopic topic) {
        // A topic without its group is skipped because the launcher needs the group id. The two
        // empty strings are passed as they stand.
        if (topic == null || topic.getAtt_group() == null) {
            return;
        }
        long topicId = topic.getId();
        GroupTopicLauncher.start(context, topic.getAtt_group().getId(), "", "", topicId);
    }
}
