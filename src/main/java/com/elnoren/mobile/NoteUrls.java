/*
 * Builds the addresses of the app's web services: app lists, user settings, flowers, help pages,
 * notes, notices and folders. Most note and notice addresses start from noteApi or notice, which
 * put the current account's puid first, and then add parameters through Uri.Builder, which encodes
 * them; a few are joined by hand, with Uri.encode on the text values. The account is read at call
 * time, so a URL built before an account switch keeps the old puid.
 */
package com.elnoren.mobile;

import android.content.Context;
import android.net.Uri;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

/**
 * 服务器地址。 The notice calls name the user by puid.
 */
public class NoteUrls {
    /**
     * Host for the app list; MOBILE below names the same host with a trailing slash.
     */
    private static final String APP_HOST = "https://mobile.elnoren.com";
    /**
     * Ends with a slash, since notice paths are joined straight onto it.
     */
    public static final String NOTICE_HOST = "https://notice.elnoren.com/";

	/**
	 * 当前账号所在单位的应用列表。
	 */
	public static String getAppListUrl(Context context, String bspIndex) {
		// Reads the current account on each call; uid and fid come from it, not from the
		// arguments.
		Account account = AccountManager.getInstance().getAccount();
		return Uri.parse(APP_HOST + "/apis/app/getAppList").buildUpon()
				.appendQueryParameter("uid", account.getUid())
				.appendQueryParameter("fid", account.getFid())
				.appendQueryParameter("bspIndex", bspIndex)
				.build().toString();
	}
	/**
	 * The home paths are joined onto this with no slash of their own, so the trailing slash must
	 * stay.
	 */
	private static final String HOME_HOST = "https://home.portal.example/";

	private NoteUrls() {
	}

	public static String getHomeUrl() {
		return HOME_HOST + "home/index";
	}

	public static String getCourseUrl() {
		return HOME_HOST + "course/list";
	}
	private static final String MOBILE = "https://mobile.elnoren.com/";
	private static final String SSO = "https://sso.study.example/";

	/** @param operate 1 shows the user's invite code and QR code, 0 withdraws both */
	public static String getQrcodeSwitchUrl(String uid, int operate) {
		// uid is encoded; operate is an int, so it needs no encoding.
		return MOBILE + "api/user/qrcode?uid=" + Uri.encode(uid) + "&operate=" + operate;
	}

	public static String getUserProfileUrl(String uid) {
		return MOBILE + "api/user/profile?uid=" + Uri.encode(uid);
	}

	/** Gives whether others find the user by phone number (1) or not (0); add findByPhone=0/1 to set it. */
	public static String getPrivacyUrl(String uid) {
		return MOBILE + "api/user/privacy?uid=" + Uri.encode(uid);
	}

	public static String getRedTagUrl(String puid, String version) {
		// Both values are encoded, so a value like "a b" is sent as a%20b.
		return MOBILE + "api/redtag?puid=" + Uri.encode(puid) + "&version=" + Uri.encode(version);
	}

	public static String getLatestVersionUrl() {
		return MOBILE + "api/app/version";
	}

	public static String getFlowerKindsUrl() {
		return MOBILE + "api/flower/kinds";
	}

	public static String getUserFlowersUrl(String uid, String toUid, String courseId) {
		// All three values are encoded separately, so an & inside one cannot start a new
		// parameter.
		return MOBILE + "api/flower/user?uid=" + Uri.encode(uid) + "&touid=" + Uri.encode(toUid)
				+ "&courseid=" + Uri.encode(courseId);
	}

	/** Posted to with the form fields oldpassword (when changing one) and password. */
	public static String getSetPasswordUrl() {
		// A fixed SSO address; the form fields travel in the POST body, not here.
		return SSO + "sso/password";
	}

	public static String getFaqUrl() {
		return MOBILE + "help/faq.html";
	}

	public static String getHelpUrl() {
		return MOBILE + "help/guide.html";
	}

	public static String getPurseUrl() {
		return MOBILE + "purse/index.html";
	}
	public static final String LIVE_HOST = "https://live.elnoren.com/";

	public static String getLiveReplayUrl(String streamName) {
		// streamName is encoded before joining.
		return LIVE_HOST + "replay?streamName=" + Uri.encode(streamName);
	}
	public static final String NOTE_SERVER = "http://notes.example/";

	/**
	 * Every note URL begins with the current account's puid, and the builder is returned so
	 * callers can add more parameters after it.
	 */
	private static Uri.Builder noteApi(String path) {
		return Uri.parse(NOTE_SERVER + path).buildUpon()
				.appendQueryParameter("puid", AccountManager.getInstance().getAccount().getPuid());
	}

	/**
	 * The notebook that notes of a type (8: attached notes) go into; courseName may be null.
	 */
	public static String getNoteBookUrl(String type, String courseName) {
		// Example: type "8" with courseName null gives apis/note/getNoteBook?puid=<puid>&type=8; a
		// non-null name adds &courseName= with that name.
		Uri.Builder builder = noteApi("apis/note/getNoteBook").appendQueryParameter("type", type);
		if (courseName != null) {
			builder.appendQueryParameter("courseName", courseName);
		}
		return builder.build().toString();
	}

	/**
	 * The notebooks for notes on an object (a book, a course): "notebook" and "readingNotebook".
	 */
	public static String getFetchNoteUrl(String objectId, String objectName, String objectType, int courseId, String courseName) {
		// courseId is an int sent through String.valueOf; courseName is sent only when it is not
		// null, as in getNoteBookUrl.
		Uri.Builder builder = noteApi("apis/note/fetchNoteBook")
				.appendQueryParameter("objectId", objectId)
				.appendQueryParameter("objectName", objectName)
				.appendQueryParameter("objectType", objectType)
				.appendQueryParameter("courseId", String.valueOf(courseId));
		if (courseName != null) {
			builder.appendQueryParameter("courseName", courseName);
		}
		return builder.build().toString();
	}

	/**
	 * POST form "note" (the note as JSON): stores it for the user.
	 */
	public static String getUploadNoteUrl() {
		// The posted form carries the data; the URL holds only the puid.
		return noteApi("apis/note/uploadNote").build().toString();
	}

	/**
	 * POST form "cid".
	 */
	public static String getDeleteNoteUrl() {
		return noteApi("apis/note/deleteNote").build().toString();
	}

	/**
	 * The user's notebooks and notes: data {"notebooks":[...],"notes":[...]}.
	 */
	public static String getNoteListUrl() {
		return noteApi("apis/note/getNotes").build().toString();
	}

	/**
	 * POST form "notebook" (as JSON): stores it, with its place (sort, top).
	 */
	public static String getSaveNoteBookUrl() {
		return noteApi("apis/note/saveNoteBook").build().toString();
	}

	/**
	 * POST form "cid".
	 */
	public static String getDeleteNoteBookUrl() {
		return noteApi("apis/note/deleteNoteBook").build().toString();
	}

	/**
	 * The people a note can be shared with: data is a list of {uid, puid, name}.
	 */
	public static String getSharePersonsUrl() {
		return noteApi("apis/note/sharePersons").build().toString();
	}

	/**
	 * The groups a note can be shared to: data is a list of {id, bbsid, name}.
	 */
	public static String getShareGroupsUrl() {
		return noteApi("apis/note/shareGroups").build().toString();
	}

	/**
	 * POST form "cid", "persons" (puids) and "groups" (ids), comma separated.
	 */
	public static String getShareNoteUrl() {
		return noteApi("apis/note/shareNote").build().toString();
	}

	/**
	 * An app's page in the app centre; 2 is the live app.
	 */
	public static String getAppUrl(Context context, int appId) {
		// Built from appId alone; the account is not read.
		return "https://app.elnoren.com/app/" + appId;
	}

	/**
	 * A module's page; 5 is questions and answers.
	 */
	public static String getModuleUrl(Context context, int moduleId) {
		return "https://app.elnoren.com/module/" + moduleId;
	}

	/**
	 * The cloud disk's web page, which hands the chosen files back as "value".
	 */
	public static String getCloudUrl() {
		// A fixed page with no account parameters.
		return "https://pan.elnoren.com/select";
	}

	/**
	 * POST form "redpacketAttach": the red packets a note is attached to.
	 */
	public static String getRedPacketAttachUrl() {
		return noteApi("apis/note/redPacketAttach").build().toString();
	}

    /**
     * Same pattern as noteApi, on the notice host: the current puid comes first.
     */
    private static Uri.Builder notice(String path) {
        return Uri.parse(NOTICE_HOST + path).buildUpon()
                .appendQueryParameter("puid", AccountManager.getInstance().getAccount().getPuid());
    }

    /**
     * Skips null values only. Ints are boxed and never null, so they are always sent: with lastId
     * null and orderFlag 0, the list URL has no lastId but does have order=0. appendQueryParameter
     * changes the builder in place and returns it, so callers may ignore the result.
     */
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
        // Parameters are sent in the order added, sortType first and order last.
        Uri.Builder b = notice("apis/notice/search");
        param(b, "sortType", sortType);
        param(b, "pageSize", pageSize);
        param(b, "kw", keyword);
        param(b, "tag", tag);
        param(b, "days", days);
        param(b, "folderUuid", folderUuid);
        param(b, "folderId", folderId);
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
        // Fixes readFilter and sourceType to null, so both are left out, and orderFlag to 0, which
        // is still sent as order=0.
        return getNoticeSearchUrl(context, sortType, pageSize, keyword, tag, days, folderUuid, folderId, times,
                lastId, null, null, 0);
    }

    public static String getCourseNoticeListUrl(Context context, String type, String tag, String lastId, int times) {
        // Same path as getNoticeListUrl, with fewer filters plus tag; the int times is always
        // sent.
        Uri.Builder b = notice("apis/notice/list");
        param(b, "type", type);
        param(b, "tag", tag);
        param(b, "lastId", lastId);
        param(b, "times", times);
        return b.build().toString();
    }

    /**
     * An idCode of null, as passed by delete, detail, approveflow and replies, is left out;
     * noticeId is always sent.
     */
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
        // folderId is an int, so it is always sent, with 0 going out as folderId=0.
        param(b, "folderId", folderId);
        param(b, "lastId", lastId);
        return b.build().toString();
    }

    public static String getNoticeRepliesUrl(Context context, int noticeId) {
        return noticeOper("apis/notice/replies", noticeId, null);
    }

    public static String getNoticeMoveUrl(Context context, String noticeIds, int folderId) {
        // noticeIds goes in as one string encoded as a whole, so its commas become %2C.
        Uri.Builder b = notice("apis/notice/move");
        param(b, "noticeIds", noticeIds);
        param(b, "folderId", folderId);
        return b.build().toString();
    }

    /** Sends a notice: its JSON (title, content, toNames, sourceType) and receivers' puids. */
    public static String getSendNoticeUrl(Context context, String noticeJson) {
        // The whole notice JSON goes into one query parameter, encoded by the builder, so its
        // braces and quotes survive.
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
        // A null uuid leaves that parameter out entirely; folderName is sent unless it is null
        // too.
        param(b, "uuid", uuid);
        param(b, "folderName", folderName);
        return b.build().toString();
    }

    public static String getFolderListUrl(Context context) {
        return notice("apis/folder/list").build().toString();
    }

    /** json: {"top":[{"uuid":..,"order":..}],"default":[..]}. */
    public static String getSortFoldersUrl(Context context, String json) {
        // The JSON goes in as one encoded parameter.
        return param(notice("apis/folder/sort"), "json", json).build().toString();
    }

    /** Deletes the folders and notices named, each list "a,b" or null. */
    public static String getDeleteUrl(Context context, String folderUuids, String noticeIds) {
        Uri.Builder b = notice("apis/notice/batchdelete");
        // Either list may be null and is then left out; with both null, only the puid is sent.
        param(b, "folderUuids", folderUuids);
        param(b, "noticeIds", noticeIds);
        return b.build().toString();
    }

    /** The user's courses with their classes. */
    public static String getCourseListUrl(Context context) {
        // Same host and puid prefix as the notice calls, though the path is a course list.
        return notice("apis/course/list").build().toString();
    }
}
