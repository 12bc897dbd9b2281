/*
 * Turns app objects into chat attachments by wrapping their fields in a JSON object that
 * Attachment parses, and sends a forward to the server. open either hands a reminder to
 * ForwardActivity or asks for confirmation in a dialog. Both paths end in forward, which builds
 * the multipart body on a pool thread, posts it and shows the outcome in a toast on the main
 * thread.
 */
package com.elnoren.mobile.forward;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.util.HttpEntityPoster;
import com.elnoren.study.account.AccountManager;
import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.study.account.model.Account;
import com.fanzhou.common.GsonProvider;
import com.fanzhou.util.ToastUtil;
import com.google.gson.JsonObject;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 转发：把应用里的对象做成附件，并把一项转发给服务器（表单由 ForwardPayloadBuilder 做）。
 */
public class ForwardHelper {
    /**
     * Endpoint that every forward posts its multipart body to.
     */
    public static final String FORWARD_URL = "https://group.elnoren.com/apis/forward/send";

    /**
     * Builds {attachmentType, cid, key: payload}, with the payload turned into a JSON tree by the
     * shared Gson, then lets Attachment parse that text. For example, a note gives attachmentType
     * TYPE_NOTE, its cid and an att_note object.
     */
    private static Attachment fromJson(int type, String key, Object payload, String cid) {
        JsonObject json = new JsonObject();
        json.addProperty("attachmentType", type);
        json.addProperty("cid", cid);
        json.add(key, GsonProvider.getGson().toJsonTree(payload));
        return Attachment.getAttachmentFromJson(json.toString());
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Reads the arguments in pairs: map("a", 1, "b") keeps only a. Keys must be Strings or the
        // cast throws, and a repeated key keeps its last value at its first position.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    public static Attachment toAttachment(Resource resource, Account account) {
        // A null resource gives a null attachment; otherwise the resource key becomes the cid.
        if (resource == null) {
            return null;
        }
        return fromJson(Attachment.TYPE_RESOURCE_FOLDER, "att_resource",
                map("content", resource.getContent()), resource.getKey());
    }

    /**
     * The cloud file's resid is also used as the cid.
     */
    public static Attachment toAttachment(CloudDiskFile1 file) {
        return fromJson(Attachment.TYPE_CLOUD_FILE, "att_clouddisk",
                map("resid", file.getResid(), "fileId", file.getObjectId(), "name", file.getName()), file.getResid());
    }

    public static Attachment toAttachment(NoteBook noteBook) {
        // Here the whole notebook object is serialized as the payload, not a chosen map of its
        // fields.
        return fromJson(Attachment.TYPE_NOTE_FOLDER, "att_notebook", noteBook, noteBook.getCid());
    }

    public static Attachment toAttachment(Context context, Note note, Account account) {
        // A null account leaves creatorId and creatorName null.
        return fromJson(Attachment.TYPE_NOTE, "att_note", map("cid", note.getCid(),
                "title", note.getNoteTitle(context),
                "shareUrl", note.getShareUrl(),
                "creatorId", account == null ? null : account.getUid(),
                "creatorName", account == null ? null : account.getName(),
                "contentTxt", note.getContent()), note.getCid());
    }

    /**
     * The note attachment for a written note, as the note screen shares it.
     */
    public static Attachment createNoteAttachment(Activity activity, NoteInfo noteInfo) {
        return fromJson(Attachment.TYPE_NOTE, "att_note", map("cid", noteInfo.getCid(),
                "title", noteInfo.getTitle(),
                "creatorId", noteInfo.getCreaterId(),
                "creatorName", noteInfo.getCreaterName(),
                "contentTxt", noteInfo.getContent(),
                "noteBookCid", noteInfo.getNotebookCid(),
                "noteBookName", noteInfo.getNotebookName()), noteInfo.getCid());
    }

    public static Attachment toAttachment(Group group) {
        // The group's id and its name are each written under two keys.
        return fromJson(Attachment.TYPE_GROUP, "att_group", map("id", group.getId(), "groupId", group.getId(),
                "bbsId", group.getBbsid(), "name", group.getName(), "groupName", group.getName(),
                "groupLogo", group.getLogo()), group.getId());
    }

    public static Attachment toAttachment(ConversationInfo conversation) {
        // A missing conversation, or one without an id, gives null.
        if (conversation == null || conversation.getId() == null) {
            return null;
        }
        return fromJson(Attachment.TYPE_CHAT_GROUP, "att_chat_group",
                map("groupId", conversation.getId(), "name", conversation.getTitle()), conversation.getId());
    }

    public static Attachment toAttachment(RemindBean remind) {
        // The cid is the reminder id as text, so 42 becomes "42"; the whole reminder is also
        // embedded as remindBean.
        return fromJson(Attachment.TYPE_REMIND, "att_remind", map("remindId", remind.getId(),
                "creatTime", remind.getCreatTime(), "remindBean", remind), "" + remind.getId());
    }

    /**
     * 转发界面：确认后把来源里的附件转发出去，结果以提示告知。提醒（来源 27）打开 ForwardActivity，在那里确认。
     */
    public static void open(final Context context, final SourceData sourceData) {
        // Reminders skip the dialog here because ForwardActivity shows them and confirms there.
        if (sourceData.getSourceType() == 27) {
            context.startActivity(new Intent(context, ForwardActivity.class)
                    .putExtra(ForwardActivity.EXTRA_SOURCE_TYPE, sourceData.getSourceType())
                    .putExtra(ForwardActivity.EXTRA_REMINDER, sourceData.getReminder()));
            return;
        }
        final Attachment attachment = sourceData.getChatAttachment();
        if (attachment == null) {
            // A source without a chat attachment stops with a toast and no dialog.
            ToastUtil.showToast(context, "没有可转发的内容");
            return;
        }
        // Cancel only closes the dialog; OK forwards this one attachment.
        new AlertDialog.Builder(context)
                .setTitle("转发")
                .setMessage(attachment.getTypeLabel())
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ForwardParams params = new ForwardParams();
                        params.setAttachmentList(Collections.singletonList(attachment));
                        forward(context, sourceData, params);
                    }
                })
                .show();
    }

    /**
     * 在后台把一项转发给服务器；完成后在主线程提示。
     */
    public static void forward(final Context context, final SourceData sourceData, final ForwardParams params) {
        // Bound to the main looper, so the toast lands on the main thread whichever thread calls
        // forward.
        final Handler handler = new Handler(Looper.getMainLooper());
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The source's own user is used when it has one; otherwise the signed-in account
                // is used.
                Account account = sourceData.getUser() != null ? sourceData.getUser() : AccountManager.getInstance().getAccount();
                MultipartEntity entity = ForwardPayloadBuilder.getInstance().buildMultipartEntity(account, sourceData, params);
                String message;
                // A null result from the builder means there is nothing to send, and no request is
                // made.
                if (entity == null) {
                    message = "不能转发";
                } else {
                    try {
                        JSONObject json = new JSONObject(HttpEntityPoster.post(FORWARD_URL, entity));
                        // A result of 1 means success. Otherwise the server's msg is shown, or the
                        // generic failure text when msg is absent.
                        message = json.optInt("result") == 1 ? "转发成功" : json.optString("msg", "转发失败");
                    } catch (IOException | JSONException e) {
                        // Network errors and JSON errors both end in the generic failure text.
                        message = "转发失败";
                    }
                }
                // Copied into a final local so the posted runnable can read it.
                final String text = message;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, text);
                    }
                });
            }
        });
    }
}
