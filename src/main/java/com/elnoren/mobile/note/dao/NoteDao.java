package com.elnoren.mobile.note.dao;

import com.elnoren.core.database.TableDao;

/**
 * 笔记表。
 */
public class NoteDao extends TableDao {
	public static final String TABLE_NAME = "note";
	public static final String COLUMN_CID = "cid";
	public static final String COLUMN_NOTEBOOK_CID = "notebookCid";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_TAG = "tag";
	public static final String COLUMN_CREATE_TIME = "createTime";
	public static final String COLUMN_UPDATE_TIME = "updateTime";
	public static final String COLUMN_IMGS_STR = "imgsStr";
	public static final String COLUMN_SHARE_URL = "shareUrl";
	public static final String COLUMN_RELATION_ID = "relationId";
	public static final String COLUMN_EDITOR_ID = "editorId";
	public static final String COLUMN_TOP = "top";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_SORT = "sort";
	public static final String COLUMN_VERSION = "version";
	public static final String COLUMN_EDIT_STATUS = "editStatus";
	public static final String COLUMN_ACTION = "action";
	public static final String COLUMN_IS_RTF = "isRtf";
	public static final String COLUMN_PICTURE_UPLOADED = "picture_uploaded";
	public static final String COLUMN_ATTACHMENTS = "attachments";
	public static final String COLUMN_TEMP_ATTACHMENT_STR = "tempAttachment_str";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String[] getColumns() {
		return new String[]{
			COLUMN_CID + " TEXT PRIMARY KEY",
			COLUMN_NOTEBOOK_CID + " TEXT",
			COLUMN_TITLE + " TEXT",
			COLUMN_CONTENT + " TEXT",
			COLUMN_TAG + " TEXT",
			COLUMN_CREATE_TIME + " INTEGER",
			COLUMN_UPDATE_TIME + " INTEGER",
			COLUMN_IMGS_STR + " TEXT",
			COLUMN_SHARE_URL + " TEXT",
			COLUMN_RELATION_ID + " TEXT",
			COLUMN_EDITOR_ID + " TEXT",
			COLUMN_TOP + " INTEGER",
			COLUMN_TYPE + " INTEGER",
			COLUMN_SORT + " REAL",
			COLUMN_VERSION + " INTEGER",
			COLUMN_EDIT_STATUS + " INTEGER",
			COLUMN_ACTION + " INTEGER",
			COLUMN_IS_RTF + " INTEGER",
			COLUMN_PICTURE_UPLOADED + " INTEGER",
			COLUMN_ATTACHMENTS + " TEXT",
			COLUMN_TEMP_ATTACHMENT_STR + " TEXT"
		};
	}
}
