package com.elnoren.mobile;

import android.content.Context;
import android.net.Uri;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

/**
 * 服务器地址。 The notice calls name the user by puid.
 */
public class NoteUrls {
    private static final String APP_HOST = "https://mobile.elnoren.com";
    public static final String NOTICE_HOST = "https://notice.elnoren.com/";

    /**
     * 当前账号所在单位的应用列表。
     */
    public static String getAppListUrl(Context context, String bspIndex) {
        Account account = AccountManager.getInstance().getAccount();
        return Uri.parse(APP_HOST + "/apis/app/getAppList").buildUpon()
                .appendQueryParameter("uid", account.getUid())
                .appendQueryParameter("fid", account.getFid())
                .appendQueryParameter("bspIndex", bspIndex)
                .build().toString();
    }

    private static Uri.Builder notice(String path) {
        return Uri.parse(NOTICE_HOST + path).buildUpon()
                .appendQueryParameter("puid", AccountManager.getInstance().getAccount().getPuid());
    }

    private static Uri.Builder param(Uri.Builder builder, String name, Object value) {
        return value == null ? builder : builder.appendQueryParameter(name, String.valueOf(value));
    }

    /** The inbox page after {@code lastId}; sourceType and readFilter ("0" unread) filter it. */
    public static String getNoticeListUrl(Context context, String lastId, String noticeType, String sourceType,
                                          int orderFlag, int folderId, int times, String readFilter) {
        Uri.Builder b = notice("apis/notice/list");
        param(b, "lastId", lastId);
        param(b, "type", noticeType);
        param(b, "sourceType", sourceType);
        param(b, "order", orderFlag);
        param(b, "folderId", folderId);
        param(b, "times", times);
        param(b, "readFilter", readFilter);
        return b.build().toString();
    }

    public static String getNoticeSearchUrl(Context context, String sortType, int pageSize, String keyword, String tag,
                                            int days, String folderUuid, int folderId, int times, String lastId,
                                            String readFilter, String sourceType, int orderFlag) {
        Uri.Builder b = notice("apis/notice/search");
        param(b, "sortType", sortType);
        param(b, "pageSize", pageSize);
        param(b, "kw", keyword);
        param(b, "tag", tag);
        param(b, "times", times);
        param(b, "lastId", lastId);
        param(b, "readFilter", readFilter);
        param(b, "sourceType", sourceType);
        param(b, "order", orderFlag);
        return b.build().toString();
    }

    public static String getCourseNoticeSearchUrl(Context context, String sortType, int pageSize, String keyword,
                                                  String tag, int days, String folderUuid, int folderId, int times,
                                                  String lastId) {
        return getNoticeSearchUrl(context, sortType, pageSize, keyword, tag, days, folderUuid, folderId, times,
                lastId, null, null, 0);
    }

    public static String getCourseNoticeListUrl(Context context, String type, String tag, String lastId, int times) {
        Uri.Builder b = notice("apis/notice/list");
        param(b, "type", type);
        param(b, "tag", tag);
        param(b, "lastId", lastId);
        param(b, "times", times);
        return b.build().toString();
    }

    private static String noticeOper(String path, int noticeId, String idCode) {
        Uri.Builder b = notice(path);
        param(b, "noticeId", noticeId);
        param(b, "idCode", idCode);
        return b.build().toString();
    }

    public static String getNoticeTopUrl(Context context, int noticeId, String idCode) {
        return noticeOper("apis/notice/top", noticeId, idCode);
    }

    public static String getNoticeCancelTopUrl(Context context, int noticeId, String idCode) {
        return noticeOper("apis/notice/canceltop", noticeId, idCode);
    }

    public static String getNoticeRecallUrl(Context context, int noticeId, String idCode) {
        return noticeOper("apis/notice/recall", noticeId, idCode);
    }

    public static String getNoticeDeleteUrl(Context context, int noticeId) {
        return noticeOper("apis/notice/delete", noticeId, null);
    }

    /** The notice with its sub-notices; reading it marks it read. */
    public static String getNoticeDetailUrl(Context context, int noticeId) {
        return noticeOper("apis/notice/detail", noticeId, null);
    }

    public static String getApproveFlowUrl(Context context, int noticeId) {
        return noticeOper("apis/notice/approveflow", noticeId, null);
    }

    /** The user's sent notices, or with a folderId the notices of that folder. */
    public static String getNoticeFolderListUrl(Context context, int folderId, String lastId) {
        Uri.Builder b = notice("apis/notice/folderlist");
        param(b, "folderId", folderId);
        param(b, "lastId", lastId);
        return b.build().toString();
    }

    public static String getNoticeRepliesUrl(Context context, int noticeId) {
        return noticeOper("apis/notice/replies", noticeId, null);
    }

    public static String getNoticeMoveUrl(Context context, String noticeIds, int folderId) {
        Uri.Builder b = notice("apis/notice/move");
        param(b, "noticeIds", noticeIds);
        param(b, "folderId", folderId);
        return b.build().toString();
    }

    /** Sends a notice: its JSON (title, content, toNames, sourceType) and receivers' puids. */
    public static String getSendNoticeUrl(Context context, String noticeJson) {
        return param(notice("apis/notice/send"), "notice", noticeJson).build().toString();
    }

    public static String getFolderTopUrl(Context context, String uuid, String parentUuid, int top) {
        Uri.Builder b = notice("apis/folder/top");
        param(b, "uuid", uuid);
        param(b, "top", top);
        return b.build().toString();
    }

    public static String getFolderDeleteUrl(Context context, String uuid, String parentUuid) {
        return param(notice("apis/folder/delete"), "uuid", uuid).build().toString();
    }

    /** Creates a folder ({@code uuid} null) or renames one. */
    public static String getFolderEditUrl(Context context, String uuid, String folderName) {
        Uri.Builder b = notice("apis/folder/edit");
        param(b, "uuid", uuid);
        param(b, "folderName", folderName);
        return b.build().toString();
    }

    public static String getFolderListUrl(Context context) {
        return notice("apis/folder/list").build().toString();
    }

    /** json: {"top":[{"uuid":..,"order":..}],"default":[..]}. */
    public static String getSortFoldersUrl(Context context, String json) {
        return param(notice("apis/folder/sort"), "json", json).build().toString();
    }

    /** Deletes the folders and notices named, each list "a,b" or null. */
    public static String getDeleteUrl(Context context, String folderUuids, String noticeIds) {
        Uri.Builder b = notice("apis/notice/batchdelete");
        param(b, "folderUuids", folderUuids);
        param(b, "noticeIds", noticeIds);
        return b.build().toString();
    }

    /** The user's courses with their classes. */
    public static String getCourseListUrl(Context context) {
        return notice("apis/course/list").build().toString();
    }

    public static String getContactSearchUrl(Context context, String name) {
        return param(notice("apis/contacts/search"), "name", name).build().toString();
    }
}
