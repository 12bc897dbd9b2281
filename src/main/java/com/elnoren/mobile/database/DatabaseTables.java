/*
 * Holds the schema version, the database file names, and arrays of TableDao classes grouped by
 * database. DatabaseManager opens DEFAULT_DB_NAME at DB_VERSION and creates or upgrades each class
 * in MAIN_TABLES. Raising DB_VERSION makes the next open of an existing database run onUpgrade for
 * every listed class, and lowering it runs the same path through onDowngrade. A class newly added
 * to MAIN_TABLES gets its table on an existing install only when DB_VERSION also changes, since
 * neither onCreate nor onUpgrade runs otherwise.
 */
package com.elnoren.mobile.database;

import com.elnoren.mobile.chat.dao.ChatGroupDao;
import com.elnoren.mobile.chat.dao.ChatMessageDao;
import com.elnoren.mobile.chat.dao.ConversationDao;
import com.elnoren.mobile.chat.dao.ConversationMessageDao;
import com.elnoren.mobile.chat.dao.ReportLogDao;
import com.elnoren.mobile.common.db.dao.CommonDao;
import com.elnoren.mobile.contacts.dao.ContactDepartmentDao;
import com.elnoren.mobile.contacts.dao.ContactFriendDao;
import com.elnoren.mobile.contacts.dao.ContactGroupDao;
import com.elnoren.mobile.contacts.dao.ContactUnitDao;
import com.elnoren.mobile.contacts.dao.ContactsDao;
import com.elnoren.mobile.editor.dao.EditorDao;
import com.elnoren.mobile.group.dao.GroupListDao;
import com.elnoren.mobile.group.dao.GroupMemberDao;
import com.elnoren.mobile.note.dao.NoteAttachmentDao;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.dao.NoteDraftDao;
import com.elnoren.mobile.note.dao.NoteFileDao;
import com.elnoren.mobile.note.dao.NoteFolderDao;
import com.elnoren.mobile.note.dao.NoteImageDao;
import com.elnoren.mobile.note.dao.NoteLogDao;
import com.elnoren.mobile.note.dao.NoteShareDao;
import com.elnoren.mobile.note.dao.NotebookDao;
import com.elnoren.mobile.notify.dao.ActivityCacheDao;
import com.elnoren.mobile.notify.dao.NoticeDetailDao;
import com.elnoren.mobile.notify.dao.NoticeDraftDao;
import com.elnoren.mobile.notify.dao.NoticeFolderDao;
import com.elnoren.mobile.notify.dao.NoticeListDao;
import com.elnoren.mobile.notify.dao.StudyRecordDao;
import com.elnoren.mobile.resource.dao.AppCenterDao;
import com.elnoren.mobile.resource.dao.ConsultCacheDao;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.mobile.resource.dao.ResourceFolderDao;
import com.elnoren.mobile.resource.dao.ResourceRecentDao;
import com.elnoren.mobile.resource.dao.ScanFavoriteDao;
import com.elnoren.mobile.resource.dao.SchoolIntroDao;
import com.elnoren.mobile.resource.dao.TopicCacheDao;
import com.elnoren.mobile.resource.flower.dao.FlowerDao;
import com.elnoren.mobile.rklive.GroupContributionDao;
import com.elnoren.mobile.rklive.PersonalContributionDao;
import com.elnoren.mobile.search.dao.SearchDao;
import com.elnoren.mobile.unit.dao.UnitDao;
import com.elnoren.mobile.user.dao.UserDao;

/**
 * Each array entry must be a TableDao with an accessible no-arg constructor, because
 * DatabaseManager builds it by reflection. A class that cannot be instantiated is logged and
 * skipped, and one that is not a TableDao throws. Tables are created in array order. A class may
 * sit in several arrays: ContactsDao appears in MAIN_TABLES and CONTACT_TABLES, and ReportLogDao
 * in MAIN_TABLES and CHAT_TABLES. The arrays are public and not final, so changing their contents
 * at runtime affects any later create or upgrade that reads them.
 */
public class DatabaseTables {
	/**数据库版本**/
	public static final int DB_VERSION = 143;
	/**默认数据库名**/
	public static final String DEFAULT_DB_NAME = "elnoren.db";
	/**联系人数据库名**/
	public static final String CONTACT_DB_NAME = "elnoren_contact.db";
	/**笔记数据库名**/
	public static final String NOTE_DB_NAME = "elnoren_note.db";
	/**聊天数据库名**/
	public static final String CHAT_DB_NAME = "elnoren_chat.db";
	/** 会话消息 */
	public static final String CONVERSATION_DB_NAME = "elnoren_conversation.db";
	/**文件夹数据库名**/
	public static final String FILE_DB_NAME = "elnoren_file.db";
	/** 日志数据库名 */
	public static final String LOG_DB_NAME = "elnoren_log.db";

	/**主数据库表。**/
	public static Class[] MAIN_TABLES = {
		UserDao.class,
		UnitDao.class,
		CommonDao.class,
		SearchDao.class,
		ContactsDao.class,
		ContactGroupDao.class,
		ResourceDao.class,
		ResourceFolderDao.class,
		ResourceRecentDao.class,
		FlowerDao.class,
		GroupListDao.class,
		GroupMemberDao.class,
		ScanFavoriteDao.class,//扫一扫收藏表
		ReportLogDao.class,//个人举报日志瓶
		SchoolIntroDao.class,//学校简介缓存表
		AppCenterDao.class,//应用中心
		TopicCacheDao.class,//话题缓存表
		PersonalContributionDao.class,//个人贡献值缓存表
		GroupContributionDao.class,//群组贡献值缓存表
		ActivityCacheDao.class,//活动缓存表
		ConsultCacheDao.class,//活动/话题咨询缓存表
		NoticeListDao.class,//通知缓存列表表
		NoticeDetailDao.class,//通知缓存详情表
		NoticeFolderDao.class,//通知文件夹缓存表
		NoticeDraftDao.class,//通知草稿表
		StudyRecordDao.class, //继续学习记录表
	};
	/**联系人数据库表。**/
	public static Class[] CONTACT_TABLES = {
		ContactsDao.class,
		ContactGroupDao.class,
		ContactDepartmentDao.class,
		ContactUnitDao.class,
		ContactFriendDao.class
	};
	/**笔记数据库表。**/
	public static Class[] NOTE_TABLES = {
		NoteDao.class,
		NotebookDao.class,
		NoteImageDao.class,
		NoteAttachmentDao.class,
		NoteShareDao.class,
		NoteDraftDao.class,
		NoteFolderDao.class,
		EditorDao.class
	};
	/**聊天数据库表。**/
	public static Class[] CHAT_TABLES = {
		ReportLogDao.class,
		ChatMessageDao.class,
		ChatGroupDao.class
	};
	/**聊天数据库扩展表。**/
	public static Class[] CHAT_EXTRA_TABLES = {
		ConversationDao.class,
		ConversationMessageDao.class
	};
	/**笔记数据库扩展表。**/
	public static Class[] NOTE_EXTRA_TABLES = {
		NoteFileDao.class
	};
	/**笔记数据库其他表。**/
	public static Class[] NOTE_OTHER_TABLES = {
		NoteLogDao.class
	};
}
