/*
 * Represents one shared item as an int attachmentType plus a separate payload field for each kind
 * (topic, note, cloud file, voice and so on). getAttachmentFromJson reads the type and cid, then
 * fills every payload whose key appears in the JSON through Gson; writeToParcel and the Parcel
 * constructor carry the same fields between components in one fixed order. getId, getTypeLabel and
 * compareTo switch on attachmentType, while getTitle and getImageSrc take the first non-null
 * payload in a fixed order. getCid builds a client id from getId and caches it, so the type and
 * payload should be set before it is first called.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.core.AppContexts;
import com.elnoren.fanya.common.model.AttCourse;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.AttRedPacket;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.chat.bean.AttChatMessage;
import com.elnoren.mobile.chat.bean.AttMapLocation;
import com.elnoren.mobile.chat.bean.AttShareTeacherScreen;
import com.elnoren.mobile.chat.widget.AttCourseCeyan;
import com.elnoren.mobile.clouddisk.AttCloudDiskFile;
import com.elnoren.mobile.clouddisk.CloudFileIcons;
import com.elnoren.mobile.clouddisk.CloudImageUtil;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.group.widget.UserForwordInfo;
import com.elnoren.mobile.meeting.AttMeeting;
import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;
import com.elnoren.mobile.note.AttNote;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.bean.AttLinker;
import com.elnoren.mobile.note.bean.AttRemind;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.mobile.note.bean.MicroCourse;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.TopicDiscussionActivity;
import com.elnoren.mobile.opencourse.Att_CourseInfo;
import com.elnoren.mobile.resource.AttBuildSubjectFolder;
import com.elnoren.mobile.resource.AttResource;
import com.elnoren.mobile.resource.AttStudyRoom;
import com.elnoren.mobile.resource.Region;
import com.elnoren.mobile.settings.AppDownLoadObj;
import com.elnoren.mobile.wifi.AttWifiCard;
import com.fanzhou.common.GsonProvider;
import com.fanzhou.util.StringUtil;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送的附件信息
 */
@NBSInstrumented
public class Attachment implements Parcelable {
    // 内容的类型，1表示话题，2表示笔记
    public static final int TYPE_TOPIC = 1;
    /**
     * Each constant is the value stored in attachmentType and used as a case label below; the
     * comment above lists only the first two meanings.
     */
    public static final int TYPE_NOTE = 2;
    public static final int TYPE_SUBJECT = 3;
    public static final int TYPE_NEWSPAPER = 4;
    public static final int TYPE_RSS = 5;
    public static final int TYPE_PERIODICAL = 6;
    public static final int TYPE_GROUP = 7;
    public static final int TYPE_NOTICE = 8;
    public static final int TYPE_CHAT = 9;
    public static final int TYPE_NOTE_FOLDER = 10;
    public static final int TYPE_RESOURCE_FOLDER = 11;
    /**
     * The numbering jumps from 11 to 15, so values 12 to 14 are not declared and land in the
     * default branch of every switch in this class.
     */
    public static final int TYPE_CHAT_COURSE = 15;
    public static final int TYPE_REGION = 16;

    /**
     * The values from here up are not contiguous: 32 and 35 are skipped, and 36 is declared after
     * 37. Switches match on values only, so the order of the declarations has no effect.
     */
    public static final int TYPE_COURSE = 17;
    public static final int TYPE_CLOUD_FILE = 18;
    public static final int TYPE_RED_PACKET = 19;
    public static final int TYPE_PERSONAL_INFO = 20;
    public static final int TYPE_COURSE_INFO = 21;
    public static final int TYPE_STUDY_ROOM = 22;
    public static final int TYPE_CHAT_GROUP = 23;
    public static final int TYPE_APP_DOWNLOAD = 24;
    public static final int TYPE_WEB = 25;
    public static final int TYPE_VOICE = 26;
    public static final int TYPE_REMIND = 27;
    /**
     * 28 has no case in getId, getTypeLabel, getTypeStr or compareTo, so such an attachment gets
     * an empty id, the generic 附件 label and getId-based equality.
     */
    public static final int TYPE_VIDEO_OLD = 28;
    public static final int TYPE_VIDEO = 29;
    public static final int TYPE_MISSION = 30;
    /**
     * The linker type has a dedicated comparison in compareTo and an id in getId, but no case in
     * getTypeLabel, so its label there is the generic 附件.
     */
    public static final int TYPE_LINKER = 31;
    public static final int TYPE_MAP_LOCATION = 33;
    public static final int TYPE_COURSE_CEYAN = 34;//课堂测验
    public static final int TYPE_BUILDSUBJECT_FOLDER = 37;//创作专题文件夹
    public static final int TYPE_MEETING = 36;//视频会议
    public static final int TYPE_CLOUD_FOLDER = 38;//云盘文件夹
    public static final int TYPE_BOOK = 39;//图书
    public static final int TYPE_COURSE_CLONE = 40;//课程克隆
    public static final int TYPE_MICRO_COURSE = 41; //速课
    public static final int TYPE_CHAT_MESSAGE = 42;//聊天页
    public static final int TYPE_WIFI_CARD = 43;//WIFI卡
    public static final int TYPE_CLASS_QRCODE_INFO = 44;//班级二维码图名片
    public static final int TYPE_SCHEDULE = 45;//日程待办
    public static final int TYPE_SHARE_TEACHER_SCREEN = 46;//屏幕共享
    public static final int TYPE_TOPIC_FOLDER = 47;//话题文件夹
    public static final int TYPE_DATA_FOLDER = 48;//小组资料文件夹
    /**
     * No payload field, id case or label case exists for this value, so all of this class's logic
     * treats it like an unknown type.
     */
    public static final int TYPE_FORWARD_IMAGE = 49;//转发图片

    /**
     * Selects the payload that getId, getTypeLabel and compareTo read. The JSON parser copies it
     * as given, and setAtt_chat_message overwrites it; no other setter changes it.
     */
    private int attachmentType; // 附件类型
    /**
     * Shared by the subject, newspaper and periodical types (3, 4 and 6). getId, compareSubject,
     * getTitle and getImageSrc all read this one field for the three types.
     */
    private AttSubject att_subject;
    private AttTopic att_topic;
    private AttNote att_note;
    private AttChatCourse att_chat_course;
    private NoticeInfo att_notice;
    private NoteBook att_notebook;
    /**
     * For the resource-folder type its content is a JSON string. getTitle reads folderName from it
     * and getImageSrc reads shareType from it.
     */
    private AttResource att_resource;
    private Region att_region;
    private AttCourse att_course;
    /**
     * For cloud files getId prefers resid over fileId. compareCloudFile accepts a match on either
     * one as long as both sides are non-blank.
     */
    private AttCloudDiskFile att_clouddisk;
    private AttGroupInfo att_group;
    private AttRedPacket att_red_packet;
    private UserForwordInfo att_user;
    private Att_CourseInfo att_lesson;
    private AttChatGroup att_chat_group;
    private AttStudyRoom att_bookroom;
    private AppDownLoadObj att_appdownload;
    private AttWebPage att_web;
    private AttVoice att_voice;
    private AttRemind att_remind;
    private AttVideo att_video;
    private AttMission att_mission;
    private AttLinker att_linker;
    private AttMapLocation att_map_location;
    private AttCourseCeyan att_course_ceyan;
    /**
     * Its content string serves as the id in getId and compareBuildSubjectFolder, and getTitle
     * parses the same string as JSON to get folderName.
     */
    private AttBuildSubjectFolder att_createSpecialResFile;//创作专题文件夹附件
    private AttMeeting att_meeting;//视频会议
    private CloudDiskFile1 att_cloudFolder;//云盘文件夹附件
    private AttBook att_book;
    private AttCourseCloneInfo att_course_clone;
    private MicroCourse att_micro_course;
    /**
     * It is the only payload whose setter also sets attachmentType.
     */
    private AttChatMessage att_chat_message; //聊天页面
    private AttWifiCard att_ClockIn;
    private AttClassQRCodeInfo att_class_qrcode_info;
    private ScheduleInfo att_schedule;
    private AttShareTeacherScreen att_shareTeacherScreen;//屏幕共享
    private AttTopicFolder att_topicfolder;//话题文件夹
    private AttDataFolder att_datafolder;//小组资料文件夹
    /**
     * The JSON parser and the Parcel constructor copy this value as is. An empty or null value
     * leaves getCid to derive and store a new one on first access.
     */
    private String cid; //客户端唯一标识id

    /**
     * Returns the cached cid, or derives one: it takes the type-specific id from getId, uses a
     * random UUID when that id is empty, passes the result through IdEncoder.encode and stores it.
     * Later calls therefore return the same value. If this runs before attachmentType and the
     * payload are set, getId returns empty and the cached cid stays UUID-based even after an id
     * becomes available.
     */
    public String getCid() {
        if (StringUtil.isEmpty(cid)) {
            cid = getId();

            if (StringUtil.isEmpty(cid)) {
                // A random UUID gives each attachment without an id its own cid, so two such
                // attachments do not share one.
                cid = UUID.randomUUID().toString();
            }

            // Encoding applies to both the getId value and the UUID fallback, so the stored cid is
            // never the raw id.
            cid = com.fanzhou.util.IdEncoder.encode(cid);
        }
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public AttTopicFolder getAtt_topicfolder() {
        return att_topicfolder;
    }

    public void setAtt_topicfolder(AttTopicFolder att_topicfolder) {
        this.att_topicfolder = att_topicfolder;
    }

    public AttDataFolder getAtt_datafolder() {
        return att_datafolder;
    }

    public void setAtt_datafolder(AttDataFolder att_datafolder) {
        this.att_datafolder = att_datafolder;
    }

    public AttBook getAtt_book() {
        return att_book;
    }

    public void setAtt_book(AttBook att_book) {
        this.att_book = att_book;
    }

    public AttLinker getAtt_linker() {
        return att_linker;
    }

    public void setAtt_linker(AttLinker att_linker) {
        this.att_linker = att_linker;
    }

    public AttMeeting getAtt_meeting() {
        return att_meeting;
    }

    public void setAtt_meeting(AttMeeting att_meeting) {
        this.att_meeting = att_meeting;
    }

    public MicroCourse getAtt_micro_course() {
        return att_micro_course;
    }

    public void setAtt_micro_course(MicroCourse att_micro_course) {
        this.att_micro_course = att_micro_course;
    }

    public AttShareTeacherScreen getAtt_shareTeacherScreen() {
        return att_shareTeacherScreen;
    }

    public void setAtt_shareTeacherScreen(AttShareTeacherScreen att_shareTeacherScreen) {
        this.att_shareTeacherScreen = att_shareTeacherScreen;
    }

    public AttChatMessage getAtt_chat_message() {
        return att_chat_message;
    }

    /**
     * Besides storing the payload, this forces attachmentType to TYPE_CHAT_MESSAGE. During JSON
     * parsing it runs after setAttachmentType, so a present att_chat_message object overrides
     * whatever attachmentType the JSON carried.
     */
    public void setAtt_chat_message(AttChatMessage att_chat_message) {
        this.att_chat_message = att_chat_message;
        this.attachmentType = TYPE_CHAT_MESSAGE;
    }

    public AttWifiCard getAtt_ClockIn() {
        return att_ClockIn;
    }

    public ScheduleInfo getAtt_schedule() {
        return att_schedule;
    }

    public void setAtt_schedule(ScheduleInfo att_schedule) {
        this.att_schedule = att_schedule;
    }

    /**
     * The field, the JSON key att_ClockIn and this setter describe the WIFI card kind
     * (TYPE_WIFI_CARD). getId and compareWifiCard use its md5key as the identity.
     */
    public void setAtt_ClockIn(AttWifiCard mAtt_ClockIn) {
        this.att_ClockIn = mAtt_ClockIn;
    }

    /**
     * The JSON parser and callers that fill fields through setters use this constructor. Every
     * payload starts null and attachmentType starts at 0, which matches no constant, so getId
     * returns an empty string until the type and payload are set.
     */
    public Attachment() {

    }

    /**
     * Parses a JSON array string into a list of attachments. On a JSONException, for example
     * malformed text or an element that is not an object, it prints the stack trace and returns
     * the attachments parsed before the failure. The returned list is never null, and the total
     * parse time is logged at debug level.
     */
    public static ArrayList<Attachment> getAttachmentsFromJson(String json) {
        long start = System.currentTimeMillis();
        ArrayList<Attachment> attachments = new ArrayList<Attachment>();
        try {
            // Parsing goes through the NBS instrumentation wrapper for JSONArray. A malformed
            // string throws here, before any element is read, which leaves the list empty.
            JSONArray array = NBSJSONArrayInstrumentation.init(json);
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws when element i is not an object. That ends the loop and
                // skips every later element, including valid ones.
                Attachment att = getAttachmentFromJson(array.getJSONObject(i));
                if (att != null) {
                    attachments.add(att);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("Attachment", "解析全部附件时间：" + (System.currentTimeMillis() - start));
        return attachments;
    }

    /**
     * Parses a single object string. It returns null when the text is not a valid JSON object, and
     * otherwise whatever the JSONObject overload returns.
     */
    public static Attachment getAttachmentFromJson(String json) {
        try {
            return getAttachmentFromJson(NBSJSONObjectInstrumentation.init(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds an attachment from a JSON object. It first reads attachmentType and cid, then checks
     * each known payload key and maps any sub-object present onto its model class with Gson. Keys
     * are checked independently, so one object can fill several payloads, and a payload that does
     * not match attachmentType is still kept. If mapping throws, the stack trace is printed and
     * the attachment is returned with the payloads set up to that point, so later keys in the
     * sequence stay null.
     */
    public static Attachment getAttachmentFromJson(JSONObject object) {
        long start = System.currentTimeMillis();
        Attachment attachment = null;
        try {
            attachment = new Attachment();
            // optInt returns 0 when the key is missing or not numeric, and 0 falls into the
            // default branch of every switch.
            attachment.setAttachmentType(object.optInt("attachmentType"));
            // optString returns an empty string for a missing key; getCid treats that as unset and
            // derives a cid on demand.
            attachment.setCid(object.optString("cid"));

            // One Gson instance from GsonProvider is reused for every payload in this method.
            Gson gson = GsonProvider.getGson();
            // optJSONObject returns null when the key is absent or its value is not an object (a
            // string, array or number), so such values are skipped without error.
            JSONObject objAtt_subject = object.optJSONObject("att_subject");
            if (null != objAtt_subject) {
                // The sub-object is serialized back to text and then parsed by Gson into the
                // model. The variable is declared as JSONObject and is non-null here, so the
                // instanceof test holds and the NBS toString wrapper is the branch that runs.
                String json = !(objAtt_subject instanceof JSONObject) ? objAtt_subject.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) objAtt_subject);
                // When gson is a Gson instance the NBS fromJson wrapper is used; either branch
                // maps the JSON text onto AttSubject.
                attachment.setAtt_subject((AttSubject) (!(gson instanceof Gson) ? gson.fromJson(json, AttSubject.class) : NBSGsonInstrumentation.fromJson((Gson) gson, json, AttSubject.class)));
            }
            // Each remaining block repeats the same steps for one key. To add a payload kind, add
            // a block here, a field, a write in writeToParcel and the matching read at the same
            // position in the Parcel constructor.
            JSONObject objAtt_topic = object.optJSONObject("att_topic");
            if (null != objAtt_topic) {
                String json = !(objAtt_topic instanceof JSONObject) ? objAtt_topic.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) objAtt_topic);
                attachment.setAtt_topic((AttTopic) (!(gson instanceof Gson) ? gson.fromJson(json, AttTopic.class) : NBSGsonInstrumentation.fromJson((Gson) gson, json, AttTopic.class)));
            }
            JSONObject objAtt_note = object.optJSONObject("att_note");
            if (null != objAtt_note) {
                String json = !(objAtt_note instanceof JSONObject) ? objAtt_note.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) objAtt_note);
                attachment.setAtt_note((AttNote) (!(gson instanceof Gson) ? gson.fromJson(json, AttNote.class) : NBSGsonInstrumentation.fromJson((Gson) gson, json, AttNote.class)));
            }
            JSONObject objAtt_chat_course = object.optJSONObject("att_chat_course");
            if (null != objAtt_chat_course) {
                String json = !(objAtt_chat_course instanceof JSONObject) ? objAtt_chat_course.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) objAtt_chat_course);
                attachment.setAtt_chat_course((AttChatCourse) (!(gson instanceof Gson) ? gson.fromJson(json, AttChatCourse.class) : NBSGsonInstrumentation.fromJson((Gson) gson, json, AttChatCourse.class)));
            }
            JSONObject objAtt_notice = object.optJSONObject("att_notice");
            if (null != objAtt_notice) {
                String json = !(objAtt_notice instanceof JSONObject) ? objAtt_notice.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) objAtt_notice);
                attachment.setAtt_notice((NoticeInfo) (!(gson instanceof Gson) ? gson.fromJson(json, NoticeInfo.class) : NBSGsonInstrumentation.fromJson((Gson) gson, json, NoticeInfo.class)));
            }
            JSONObject objAtt_notebook = object.optJSONObject("att_notebook");
            if (null != objAtt_notebook) {
                String json = !(objAtt_notebook instanceof JSONObject) ? objAtt_notebook.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) objAtt_notebook);
                attachment.setAtt_notebook((NoteBook) (!(gson instanceof Gson) ? gson.fromJson(json, NoteBook.class) : NBSGsonInstrumentation.fromJson((Gson) gson, json, NoteBook.class)));
            }
            JSONObject objAtt_resource = object.optJSONObject("att_resource");
            if (null != objAtt_resource) {
                String json = !(objAtt_resource instanceof JSONObject) ? objAtt_resource.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) objAtt_resource);
                attachment.setAtt_resource((AttResource) (!(gson instanceof Gson) ? gson.fromJson(json, AttResource.class) : NBSGsonInstrumentation.fromJson((Gson) gson, json, AttResource.class)));
            }
            JSONObject objAtt_region = object.optJSONObject("att_region");
            if (null != objAtt_region) {
                String json = !(objAtt_region instanceof JSONObject) ? objAtt_region.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) objAtt_region);
                attachment.setAtt_region((Region) (!(gson instanceof Gson) ? gson.fromJson(json, Region.class) : NBSGsonInstrumentation.fromJson((Gson) gson, json, Region.class)));
            }
            JSONObject objAtt_course = object.optJSONObject("att_course");
            if (null != objAtt_course) {
                String json = !(objAtt_course instanceof JSONObject) ? objAtt_course.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) objAtt_course);
                attachment.setAtt_course((AttCourse) (!(gson instanceof Gson) ? gson.fromJson(json, AttCourse.class) : NBSGsonInstrumentation.fromJson((Gson) gson, json, AttCourse.class)));
            }
            JSONObject objAtt_clouddisk = object.optJSONObject("att_clouddisk");
            if (null != objAtt_clouddisk) {
                String json = !(objAtt_clouddisk instanceof JSONObject) ? objAtt_clouddisk.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) objAtt_clouddisk);
                attachment.setAtt_clouddisk((AttCloudDiskFile) (!(gson instanceof Gson) ? gson.fromJson(json, AttCloudDiskFile.class) : NBSGsonInstrumentation.fromJson((Gson) gson, json, AttCloudDiskFile.class)));
            }
            JSONObject objAtt_group = object.optJSONObject("att_group");
            if (null != objAtt_group) {
                String json = !(objAtt_group instanceof JSONObject) ? objAtt_group.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) objAtt_group);
                attachment.setAtt_group((AttGroupInfo) (!(gson instanceof Gson) ? gson.fromJson(json, AttGroupInfo.class) : NBSGsonInstrumentation.fromJson((Gson) gson, json, AttGroupInfo.class)));
            }
            JSONObject objAtt_red_packet = object.optJSONObject("att_red_packet");
            if (null != objAtt_red_packet) {
                String json = !(objAtt_red_packet instanceof JSONObject) ? objAtt_red_packet.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) objAtt_red_packet);
                attachment.setAtt_red_packet((AttRedPacket) (!(gson instanceof Gson) ? gson.fromJson(json, AttRedPacket.class) : NBSGsonInstrumentation.fromJson((Gson) gson, json, AttRedPacket.class)));
            }
            JSONObject objAtt_user = object.optJSONObject("att_user");
            if (null != objAtt_user) {
                String json = !(objAtt_user instanceof JSONObject) ? objAtt_user.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) objAtt_user);
                attachment.setAtt_user((UserForwordInfo) (!(gson instanceof Gson) ? gson.fromJson(json, UserForwordInfo.class) : NBSGsonInstrumentation.fromJson((Gson) gson, json, UserForwordInfo.class)));
            }
            JSONObject objAtt_lesson = object.optJSONObject("att_lesson");
            if (null != objAtt_lesson) {
                String json = !(objAtt_lesson instanceof JSONObject) ? objAtt_lesson.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) objAtt_lesson);
                attachment.setAtt_lesson((Att_CourseInfo) (!(gson instanceof Gson) ? gson.fromJson(json, Att_CourseInfo.class) : NBSGsonInstrumentation.fromJson((Gson) gson, json, Att_CourseInfo.class)));
            }
            JSONObject objAtt_chat_group = object.optJSONObject("att_chat_group");
            if (null != objAtt_chat_group) {
                String json = !(objAtt_chat_group instanceof JSONObject) ? objAtt_chat_group.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) objAtt_chat_group);
                attachment.setAtt_chat_group((AttChatGroup) (!(gson instanceof Gson) ? gson.fromJson(json, AttChatGroup.class) : NBSGsonInstrumentation.fromJson((Gson) gson, json, AttChatGroup.class)));
            }
            JSONObject objAtt_bookroom = object.optJSONObject("att_bookroom");
            if (null != objAtt_bookroom) {
                String json = !(objAtt_bookroom instanceof JSONObject) ? objAtt_bookroom.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) objAtt_bookroom);
                attachment.setAtt_bookroom((AttStudyRoom) (!(gson instanceof Gson) ? gson.fromJson(json, AttStudyRoom.class) : NBSGsonInstrumentation.fromJson((Gson) gson, json, AttStudyRoom.class)));
            }
            JSONObject objAtt_appdownload = object.optJSONObject("att_appdownload");
            if (null != objAtt_appdownload) {
                String json = !(objAtt_appdownload instanceof JSONObject) ? objAtt_appdownload.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) objAtt_appdownload);
                attachment.setAtt_appdownload((AppDownLoadObj) (!(gson instanceof Gson) ? gson.fromJson(json, AppDownLoadObj.class) : NBSGsonInstrumentation.fromJson((Gson) gson, json, AppDownLoadObj.class)));
            }
            JSONObject objAtt_web = object.optJSONObject("att_web");
            if (null != objAtt_web) {
                String json = !(objAtt_web instanceof JSONObject) ? objAtt_web.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) objAtt_web);
                attachment.setAtt_web((AttWebPage) (!(gson instanceof Gson) ? gson.fromJson(json, AttWebPage.class) : NBSGsonInstrumentation.fromJson((Gson) gson, json, AttWebPage.class)));
            }
            JSONObject objAtt_voice = object.optJSONObject("att_voice");
            if (null != objAtt_voice) {
                String json = !(objAtt_voice instanceof JSONObject) ? objAtt_voice.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) objAtt_voice);
                attachment.setAtt_voice((AttVoice) (!(gson instanceof Gson) ? gson.fromJson(json, AttVoice.class) : NBSGsonInstrumentation.fromJson((Gson) gson, json, AttVoice.class)));
            }
            JSONObject objAtt_remind = object.optJSONObject("att_remind");
            if (null != objAtt_remind) {
                String json = !(objAtt_remind instanceof JSONObject) ? objAtt_remind.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) objAtt_remind);
                attachment.setAtt_remind((AttRemind) (!(gson instanceof Gson) ? gson.fromJson(json, AttRemind.class) : NBSGsonInstrumentation.fromJson((Gson) gson, json, AttRemind.class)));
            }
            JSONObject objAtt_video = object.optJSONObject("att_video");
            if (null != objAtt_video) {
                String json = !(objAtt_video instanceof JSONObject) ? objAtt_video.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) objAtt_video);
                attachment.setAtt_video((AttVideo) (!(gson instanceof Gson) ? gson.fromJson(json, AttVideo.class) : NBSGsonInstrumentation.fromJson((Gson) gson, json, AttVideo.class)));
            }
            JSONObject objAtt_mission = object.optJSONObject("att_mission");
            if (null != objAtt_mission) {
                String json = !(objAtt_mission instanceof JSONObject) ? objAtt_mission.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) objAtt_mission);
                attachment.setAtt_mission((AttMission) (!(gson instanceof Gson) ? gson.fromJson(json, AttMission.class) : NBSGsonInstrumentation.fromJson((Gson) gson, json, AttMission.class)));
            }
            JSONObject objAtt_linker = object.optJSONObject("att_linker");
            if (null != objAtt_linker) {
                String json = !(objAtt_linker instanceof JSONObject) ? objAtt_linker.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) objAtt_linker);
                attachment.setAtt_linker((AttLinker) (!(gson instanceof Gson) ? gson.fromJson(json, AttLinker.class) : NBSGsonInstrumentation.fromJson((Gson) gson, json, AttLinker.class)));
            }
            JSONObject objAtt_map_location = object.optJSONObject("att_map_location");
            if (null != objAtt_map_location) {
                String json = !(objAtt_map_location instanceof JSONObject) ? objAtt_map_location.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) objAtt_map_location);
                attachment.setAtt_map_location((AttMapLocation) (!(gson instanceof Gson) ? gson.fromJson(json, AttMapLocation.class) : NBSGsonInstrumentation.fromJson((Gson) gson, json, AttMapLocation.class)));
            }
            JSONObject objAtt_course_ceyan = object.optJSONObject("att_course_ceyan");
            if (null != objAtt_course_ceyan) {
                String json = !(objAtt_course_ceyan instanceof JSONObject) ? objAtt_course_ceyan.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) objAtt_course_ceyan);
                attachment.setAtt_course_ceyan((AttCourseCeyan) (!(gson instanceof Gson) ? gson.fromJson(json, AttCourseCeyan.class) : NBSGsonInstrumentation.fromJson((Gson) gson, json, AttCourseCeyan.class)));
            }
            // The JSON key att_createSpecialResFile is mapped onto AttBuildSubjectFolder, the
            // build-subject-folder payload.
            JSONObject objAtt_createSpecialResFile = object.optJSONObject("att_createSpecialResFile");
            if (null != objAtt_createSpecialResFile) {
                String json = !(objAtt_createSpecialResFile instanceof JSONObject) ? objAtt_createSpecialResFile.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) objAtt_createSpecialResFile);
                attachment.setAtt_createSpecialResFile((AttBuildSubjectFolder) (!(gson instanceof Gson) ? gson.fromJson(json, AttBuildSubjectFolder.class) : NBSGsonInstrumentation.fromJson((Gson) gson, json, AttBuildSubjectFolder.class)));
            }
            JSONObject objAtt_meeting = object.optJSONObject("att_meeting");
            if (null != objAtt_meeting) {
                String json = !(objAtt_meeting instanceof JSONObject) ? objAtt_meeting.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) objAtt_meeting);
                attachment.setAtt_meeting((AttMeeting) (!(gson instanceof Gson) ? gson.fromJson(json, AttMeeting.class) : NBSGsonInstrumentation.fromJson((Gson) gson, json, AttMeeting.class)));
            }
            // The att_cloudFolder key is mapped onto CloudDiskFile1, a different class from the
            // single-file AttCloudDiskFile payload.
            JSONObject objAtt_cloudFolder = object.optJSONObject("att_cloudFolder");
            if (null != objAtt_cloudFolder) {
                String json = !(objAtt_cloudFolder instanceof JSONObject) ? objAtt_cloudFolder.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) objAtt_cloudFolder);
                attachment.setAtt_cloudFolder((CloudDiskFile1) (!(gson instanceof Gson) ? gson.fromJson(json, CloudDiskFile1.class) : NBSGsonInstrumentation.fromJson((Gson) gson, json, CloudDiskFile1.class)));
            }
            JSONObject objAtt_book = object.optJSONObject("att_book");
            if (null != objAtt_book) {
                String json = !(objAtt_book instanceof JSONObject) ? objAtt_book.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) objAtt_book);
                attachment.setAtt_book((AttBook) (!(gson instanceof Gson) ? gson.fromJson(json, AttBook.class) : NBSGsonInstrumentation.fromJson((Gson) gson, json, AttBook.class)));
            }
            // This key is stored through setAttCourseCloneInfo, whose name does not follow the
            // setAtt_ pattern of the others.
            JSONObject objAtt_course_clone = object.optJSONObject("att_course_clone");
            if (null != objAtt_course_clone) {
                String json = !(objAtt_course_clone instanceof JSONObject) ? objAtt_course_clone.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) objAtt_course_clone);
                attachment.setAttCourseCloneInfo((AttCourseCloneInfo) (!(gson instanceof Gson) ? gson.fromJson(json, AttCourseCloneInfo.class) : NBSGsonInstrumentation.fromJson((Gson) gson, json, AttCourseCloneInfo.class)));
            }
            JSONObject objAtt_micro_course = object.optJSONObject("att_micro_course");
            if (null != objAtt_micro_course) {
                String json = !(objAtt_micro_course instanceof JSONObject) ? objAtt_micro_course.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) objAtt_micro_course);
                attachment.setAtt_micro_course((MicroCourse) (!(gson instanceof Gson) ? gson.fromJson(json, MicroCourse.class) : NBSGsonInstrumentation.fromJson((Gson) gson, json, MicroCourse.class)));
            }
            JSONObject objAtt_chat_message = object.optJSONObject("att_chat_message");
            if (null != objAtt_chat_message) {
                String json = !(objAtt_chat_message instanceof JSONObject) ? objAtt_chat_message.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) objAtt_chat_message);
                // This setter also sets attachmentType to TYPE_CHAT_MESSAGE, so the type read at
                // the top of the method is replaced when this key is present.
                attachment.setAtt_chat_message((AttChatMessage) (!(gson instanceof Gson) ? gson.fromJson(json, AttChatMessage.class) : NBSGsonInstrumentation.fromJson((Gson) gson, json, AttChatMessage.class)));
            }

            JSONObject objAtt_ClockIn = object.optJSONObject("att_ClockIn");
            if (null != objAtt_ClockIn) {
                String json = !(objAtt_ClockIn instanceof JSONObject) ? objAtt_ClockIn.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) objAtt_ClockIn);
                attachment.setAtt_ClockIn((AttWifiCard) (!(gson instanceof Gson) ? gson.fromJson(json, AttWifiCard.class) : NBSGsonInstrumentation.fromJson((Gson) gson, json, AttWifiCard.class)));
            }

            JSONObject objAtt_class_qrcode_info = object.optJSONObject("att_class_qrcode_info");
            if (null != objAtt_class_qrcode_info) {
                String json = !(objAtt_class_qrcode_info instanceof JSONObject) ? objAtt_class_qrcode_info.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) objAtt_class_qrcode_info);
                attachment.setAtt_class_qrcode_info((AttClassQRCodeInfo) (!(gson instanceof Gson) ? gson.fromJson(json, AttClassQRCodeInfo.class) : NBSGsonInstrumentation.fromJson((Gson) gson, json, AttClassQRCodeInfo.class)));
            }

            JSONObject objAtt_schedule = object.optJSONObject("att_schedule");
            if (null != objAtt_schedule) {
                String json = !(objAtt_schedule instanceof JSONObject) ? objAtt_schedule.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) objAtt_schedule);
                attachment.setAtt_schedule((ScheduleInfo) (!(gson instanceof Gson) ? gson.fromJson(json, ScheduleInfo.class) : NBSGsonInstrumentation.fromJson((Gson) gson, json, ScheduleInfo.class)));
            }

            JSONObject objAtt_shareTeacherScreen = object.optJSONObject("att_shareTeacherScreen");
            if (null != objAtt_shareTeacherScreen) {
                String json = !(objAtt_shareTeacherScreen instanceof JSONObject) ? objAtt_shareTeacherScreen.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) objAtt_shareTeacherScreen);
                attachment.setAtt_shareTeacherScreen((AttShareTeacherScreen) (!(gson instanceof Gson) ? gson.fromJson(json, AttShareTeacherScreen.class) : NBSGsonInstrumentation.fromJson((Gson) gson, json, AttShareTeacherScreen.class)));
            }

            JSONObject objAtt_topicfolder = object.optJSONObject("att_topicfolder");
            if (null != objAtt_topicfolder) {
                String json = !(objAtt_topicfolder instanceof JSONObject) ? objAtt_topicfolder.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) objAtt_topicfolder);
                attachment.setAtt_topicfolder((AttTopicFolder) (!(gson instanceof Gson) ? gson.fromJson(json, AttTopicFolder.class) : NBSGsonInstrumentation.fromJson((Gson) gson, json, AttTopicFolder.class)));
            }

            JSONObject objAtt_datafolder = object.optJSONObject("att_datafolder");
            if (null != objAtt_datafolder) {
                String json = !(objAtt_datafolder instanceof JSONObject) ? objAtt_datafolder.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) objAtt_datafolder);
                attachment.setAtt_datafolder((AttDataFolder) (!(gson instanceof Gson) ? gson.fromJson(json, AttDataFolder.class) : NBSGsonInstrumentation.fromJson((Gson) gson, json, AttDataFolder.class)));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logs the elapsed time for this one object, so a call through getAttachmentsFromJson logs
        // once per element and once for the whole array.
        Log.d("Attachment", "解析时间：" + (System.currentTimeMillis() - start));
        return attachment;
    }


    public AttClassQRCodeInfo getAtt_class_qrcode_info() {
        return att_class_qrcode_info;
    }

    public void setAtt_class_qrcode_info(AttClassQRCodeInfo att_class_qrcode_info) {
        this.att_class_qrcode_info = att_class_qrcode_info;
    }

    /**
     * This getter and setter pair works on the att_course_clone field and is the one the parser
     * calls for the att_course_clone key.
     */
    public AttCourseCloneInfo getAttCourseCloneInfo() {
        return att_course_clone;
    }

    public void setAttCourseCloneInfo(AttCourseCloneInfo att_course_clone) {
        this.att_course_clone = att_course_clone;
    }

    public AttCourseCeyan getAtt_course_ceyan() {
        return att_course_ceyan;
    }

    public void setAtt_course_ceyan(AttCourseCeyan att_course_ceyan) {
        this.att_course_ceyan = att_course_ceyan;
    }

    public AttMission getAtt_mission() {
        return att_mission;
    }

    public void setAtt_mission(AttMission att_mission) {
        this.att_mission = att_mission;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    /**
     * Changing the type after getCid has run does not refresh the cached cid, because getCid
     * derives the value only while it is empty.
     */
    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public AttSubject getAtt_subject() {
        return att_subject;
    }

    public void setAtt_subject(AttSubject att_subject) {
        this.att_subject = att_subject;
    }

    public AttTopic getAtt_topic() {
        return att_topic;
    }

    public void setAtt_topic(AttTopic att_topic) {
        this.att_topic = att_topic;
    }

    public AttNote getAtt_note() {
        return att_note;
    }

    public void setAtt_note(AttNote att_note) {
        this.att_note = att_note;
    }

    public AttChatCourse getAtt_chat_course() {
        return att_chat_course;
    }

    public void setAtt_chat_course(AttChatCourse att_chat_course) {
        this.att_chat_course = att_chat_course;
    }

    public AttChatGroup getAtt_chat_group() {
        return att_chat_group;
    }

    public void setAtt_chat_group(AttChatGroup att_chat_group) {
        this.att_chat_group = att_chat_group;
    }

    public NoteBook getAtt_notebook() {
        return att_notebook;
    }

    public void setAtt_notebook(NoteBook att_notebook) {
        this.att_notebook = att_notebook;
    }

    public NoticeInfo getAtt_notice() {
        return att_notice;
    }

    public void setAtt_notice(NoticeInfo att_notice) {
        this.att_notice = att_notice;
    }

    public AttResource getAtt_resource() {
        return att_resource;
    }

    public void setAtt_resource(AttResource att_resource) {
        this.att_resource = att_resource;
    }

    public Region getAtt_region() {
        return att_region;
    }

    public void setAtt_region(Region att_region) {
        this.att_region = att_region;
    }

    public AttCourse getAtt_course() {
        return att_course;
    }

    public void setAtt_course(AttCourse att_course) {
        this.att_course = att_course;
    }

    public AttCloudDiskFile getAtt_clouddisk() {
        return att_clouddisk;
    }

    public void setAtt_clouddisk(AttCloudDiskFile att_clouddisk) {
        this.att_clouddisk = att_clouddisk;
    }

    public AttGroupInfo getAtt_group() {
        return att_group;
    }

    public void setAtt_group(AttGroupInfo att_group) {
        this.att_group = att_group;
    }

    public AttRedPacket getAtt_red_packet() {
        return att_red_packet;
    }

    public void setAtt_red_packet(AttRedPacket att_red_packet) {
        this.att_red_packet = att_red_packet;
    }

    public UserForwordInfo getAtt_user() {
        return att_user;
    }

    public void setAtt_user(UserForwordInfo att_user) {
        this.att_user = att_user;
    }

    public Att_CourseInfo getAtt_lesson() {
        return att_lesson;
    }

    public void setAtt_lesson(Att_CourseInfo att_lesson) {
        this.att_lesson = att_lesson;
    }

    public AttStudyRoom getAtt_bookroom() {
        return att_bookroom;
    }

    public void setAtt_bookroom(AttStudyRoom att_bookroom) {
        this.att_bookroom = att_bookroom;
    }

    public AppDownLoadObj getAtt_appdownload() {
        return att_appdownload;
    }

    public AttVoice getAtt_voice() {
        return att_voice;
    }

    public void setAtt_voice(AttVoice att_voice) {
        this.att_voice = att_voice;
    }

    public AttRemind getAtt_remind() {
        return att_remind;
    }

    public void setAtt_remind(AttRemind att_remind) {
        this.att_remind = att_remind;
    }

    public AttVideo getAtt_video() {
        return att_video;
    }

    public void setAtt_video(AttVideo att_video) {
        this.att_video = att_video;
    }

    public void setAtt_appdownload(AppDownLoadObj att_appdownload) {
        this.att_appdownload = att_appdownload;
    }

    public AttWebPage getAtt_web() {
        return att_web;
    }

    public void setAtt_web(AttWebPage att_web) {
        this.att_web = att_web;
    }

    public AttMapLocation getAtt_map_location() {
        return att_map_location;
    }

    public void setAtt_map_location(AttMapLocation att_map_location) {
        this.att_map_location = att_map_location;
    }

    public AttBuildSubjectFolder getAtt_createSpecialResFile() {
        return att_createSpecialResFile;
    }

    public void setAtt_createSpecialResFile(AttBuildSubjectFolder att_createSpecialResFile) {
        this.att_createSpecialResFile = att_createSpecialResFile;
    }

    public CloudDiskFile1 getAtt_cloudFolder() {
        return att_cloudFolder;
    }

    public void setAtt_cloudFolder(CloudDiskFile1 att_cloudFolder) {
        this.att_cloudFolder = att_cloudFolder;
    }

    /**
     * Returns the id only when the caller's expected type equals attachmentType; otherwise it
     * returns an empty string. This keeps a payload of another kind from being read as the
     * requested one.
     */
    public String getId(int attType) {
        // 类型不一致时不返回id
        if (attType != attachmentType) {
            return "";
        }
        return getId();
    }

    /**
     * Derives the identity string for the current attachmentType from its matching payload. The
     * result starts as an empty string and stays empty when the payload is null or the type has no
     * case: RSS, chat, resource folder, region, stored course, web and any unknown value. A
     * payload getter that returns null makes the result null. compareTo's default branch and
     * getCid depend on this value.
     */
    public String getId() {
        String id = "";
        switch (attachmentType) {
            case 1:// 话题
                if (null != att_topic) {
                    // Concatenating with "" turns whatever getId returns into text, so this branch
                    // never yields null; a null id would become the text null.
                    id = "" + att_topic.getId();
                }
                break;
            case 2://笔记
                // Notes and note folders (case 10) both use the payload's own cid as their
                // identity.
                if (null != att_note)
                    id = att_note.getCid();
                break;
            case 3://专题
                // Subject, newspaper and periodical all read the unified category id from the
                // shared att_subject, so one subject payload gives the same id under any of the
                // three types.
                if (null != att_subject)
                    id = att_subject.getUnifiedCateID();
                break;
            case 4://报纸
                if (null != att_subject)
                    id = att_subject.getUnifiedCateID();
                break;
            case 5://RSS
                break;
            case 6://期刊
                if (null != att_subject)
                    id = att_subject.getUnifiedCateID();
                break;
            case 7://小组
                if (null != att_group)
                    id = att_group.getGroupId();
                break;
            case 8://通知
                // As with topics, concatenation turns the notice id into text.
                if (null != att_notice)
                    id = "" + att_notice.getId();
                break;
            case 9://聊天
                break;
            case 10://笔记文件夹
                if (null != att_notebook)
                    id = att_notebook.getCid();
                break;
            case 11://资源文件夹
                break;
            case 15://课程
                if (null != att_chat_course)
                    id = "" + att_chat_course.getId();
                break;
            case 16://域
                break;
            case 17://存储课程
                break;
            case 18://存储云盘文件
                if (null != att_clouddisk) {
                    // resid wins when it is non-empty. Otherwise fileId is used even if it is
                    // empty, so a file with neither yields fileId's own value, "" or null.
                    if (!StringUtil.isEmpty(att_clouddisk.getResid())) {
                        id = att_clouddisk.getResid();
                    } else {
                        id = att_clouddisk.getFileId();
                    }
                }
                break;
            case 19://红包
                if (null != att_red_packet)
                    id = att_red_packet.getId();
                break;
            // The case label uses the named constant, which equals the numeric labels used for
            // most other cases; both forms match on value.
            case TYPE_PERSONAL_INFO:// 个人信息 20
                if (null != att_user) {
                    id = att_user.getUid();
                }
                break;
            case 21:// 课程信息
                if (null != att_lesson) {
                    id = att_lesson.getId() + "";
                }
                break;
            case TYPE_CHAT_GROUP:// 群聊 23
                if (null != att_chat_group) {
                    id = att_chat_group.getGroupId();
                }
                break;
            case 26:// 音频
                if (null != att_voice) {
                    // A recording with a local path is identified by that path even when server
                    // ids exist; with all three fields empty the id stays "". compareVoice checks
                    // the same three fields in the reverse order.
                    if (!StringUtil.isEmpty(att_voice.getLocal_Path())) {
                        id = att_voice.getLocal_Path();
                    } else if (!StringUtil.isEmpty(att_voice.getObjectId2())) {
                        id = att_voice.getObjectId2();
                    } else if (!StringUtil.isEmpty(att_voice.getObjectId())) {
                        id = att_voice.getObjectId();
                    }
                }
                break;
            case 27:// 提醒
                if (null != att_remind)
                    id = att_remind.getRemindId() + "";
                break;
            case 29:// 视频
                if (null != att_video) {
                    // Video uses the same fallback as voice: file_path first, then objectId2, then
                    // objectId.
                    if (!StringUtil.isEmpty(att_video.getFile_path())) {
                        id = att_video.getFile_path();
                    } else if (!StringUtil.isEmpty(att_video.getObjectId2())) {
                        id = att_video.getObjectId2();
                    } else if (!StringUtil.isEmpty(att_video.getObjectId())) {
                        id = att_video.getObjectId();
                    }
                }
                break;
            case 30:// 活动
                // Missions are identified by their share URL and linkers (case 31) by their URL,
                // so two entries with the same URL share one id.
                if (null != att_mission)
                    id = att_mission.getShareUrl();
                break;
            // The study-room case is listed after 30, but a switch matches by value only; the id
            // is pUid, and compareStudyRoom also falls back to uid.
            case 22:// 书房
                if (null != att_bookroom)
                    id = att_bookroom.getpUid();
                break;
            case 31:// 自定义文章
                if (null != att_linker)
                    id = att_linker.getUrl();
                break;
            case 33:// map location
                if (null != att_map_location)
                    id = att_map_location.getId();
                break;
            case 34: // 课堂发起的测验
                if (null != att_course_ceyan)
                    id = att_course_ceyan.getWorkid();
                break;
            case 37://创作专题文件夹附件
                // The whole content string is returned as the id. getTitle parses the same string
                // as JSON to get folderName.
                if (null != att_createSpecialResFile)
                    id = att_createSpecialResFile.getContent();
                break;
            case 36://视频会议
                if (null != att_meeting)
                    id = att_meeting.getMeetingID();
                break;
            case 38:// 云盘文件夹
                if (null != att_cloudFolder) {
                    id = att_cloudFolder.getResid();
                }
                break;
            case 39:// 图书
                if (null != att_book) {
                    id = att_book.getBookSSId();
                }
                break;
            case 40: //课程克隆
                if (null != att_course_clone) {
                    id = att_course_clone.getCourseId();
                }
                break;
            case 41: //速课
                if (null != att_micro_course) {
                    id = att_micro_course.getUuid();
                }
                break;
            case 43: //wifi卡
                if (null != att_ClockIn) {
                    id = att_ClockIn.getMd5key();
                }
                break;
            case 44: // 课程
                if (null != att_class_qrcode_info) {
                    // The class QR code card uses the class id, not the course name that getTitle
                    // shows.
                    id = att_class_qrcode_info.getClazzId();
                }
                break;
            case 45: // 日程
                if (null != att_schedule) {
                    // Concatenation turns the schedule cid into text, as in the topic and notice
                    // cases.
                    id = "" + att_schedule.getCid();
                }
                break;

            case Attachment.TYPE_TOPIC_FOLDER: // 话题文件夹
                if (null != att_topicfolder) {
                    id = att_topicfolder.getFolder_uuid();
                }
                break;
            case Attachment.TYPE_DATA_FOLDER: // 小组资料文件夹
                if (null != att_datafolder) {
                    // Concatenation turns the folder id into text, so a numeric id such as 7
                    // becomes "7".
                    id = att_datafolder.getFolderId() + "";
                }
                break;
            default:
                break;
        }
        return id;
    }

    /**
     * Returns the display label for this attachment's type, using live fields for notices and chat
     * courses. Types without a case, for example resource folder (11), linker (31) and chat
     * message (42), get the generic 附件 label. getTypeStr labels several types differently, so the
     * two do not always agree.
     */
    public String getTypeLabel() {
        switch (attachmentType) {
            case Attachment.TYPE_TOPIC:
                return "话题";
            case Attachment.TYPE_SUBJECT:
                return "专题";
            case Attachment.TYPE_NEWSPAPER:
                return "报纸";
            case Attachment.TYPE_PERIODICAL:
                return "期刊";
            case Attachment.TYPE_GROUP:
                return "小组";
            case Attachment.TYPE_RSS:
                return "网络阅读";
            case Attachment.TYPE_NOTICE:
                // Checks run in order: tag topicDiscuss, tag homework, sourceType 1000, then
                // sourceType 4000 to 4002. For example, tag homework with sourceType 1000 gives
                // the homework label 作业, because tags are tested first. A null notice or no match
                // gives the plain notice label.
                if (att_notice != null) {
                    if ("topicDiscuss".equals(att_notice.getTag())) {
                        return TopicDiscussionActivity.TOPIC_DISCUSSION_LABEL;
                    } else if ("homework".equals(att_notice.getTag())) {
                        return "作业";
                    } else if (att_notice.getSourceType() == 1000) {
                        return "站内信函";
                    } else if (att_notice.getSourceType() == 4000 ||
                            att_notice.getSourceType() == 4001 ||
                            att_notice.getSourceType() == 4002) {
                        return "审批";
                    }
                }
                return "通知";
            case Attachment.TYPE_CHAT:
                return "聊天页";
            case Attachment.TYPE_NOTE_FOLDER:
                return "笔记文件夹";
            case Attachment.TYPE_CHAT_COURSE:
                // The course title is used as the label itself when it is non-empty; otherwise the
                // generic 附件 label is returned.
                if (att_chat_course != null) {
                    String title = att_chat_course.getTitle();
                    if (!StringUtil.isEmpty(title)) {
                        return title;
                    }
                }
                return "附件";
            case Attachment.TYPE_COURSE:
                return ("课程");
            case Attachment.TYPE_CLOUD_FILE:
                return "文件";
            case Attachment.TYPE_PERSONAL_INFO:
                return "个人信息";
            case Attachment.TYPE_COURSE_INFO:
                return ("课程信息");
            case Attachment.TYPE_CHAT_GROUP:
                return ("群聊");
            case Attachment.TYPE_WEB:
                return ("网页");
            case Attachment.TYPE_VOICE:
                return ("录音");
            case Attachment.TYPE_REMIND:
                return ("提醒");
            case Attachment.TYPE_VIDEO:
                return ("视频");
            case Attachment.TYPE_COURSE_CEYAN:
                return ("测验");
            case Attachment.TYPE_NOTE:
                return ("笔记");
            case Attachment.TYPE_STUDY_ROOM:
                // This label comes from a string resource through AppContexts rather than a
                // literal, so it follows the app's resources and locale.
                return AppContexts.getString(R.string.common_collection);
            case Attachment.TYPE_RED_PACKET:
                return ("红包");
            case Attachment.TYPE_MISSION:
                return ("活动");
            case Attachment.TYPE_REGION:
                return "域";
            case Attachment.TYPE_APP_DOWNLOAD:
                return "软件下载";
            case Attachment.TYPE_MEETING:
                return "视频会议";
            case Attachment.TYPE_MAP_LOCATION:
                return "位置";
            case TYPE_BUILDSUBJECT_FOLDER:
                return "创作专题文件夹";
            case TYPE_CLOUD_FOLDER:
                return "云盘文件夹";
            case TYPE_BOOK:
                return "图书";
            case TYPE_COURSE_CLONE: //课程克隆
                return "课程克隆";
            case TYPE_MICRO_COURSE:
                return "速课";
            case TYPE_WIFI_CARD:
                return "Wifi打卡";
            case TYPE_CLASS_QRCODE_INFO:
                // The class QR code card shares the course label 课程 with TYPE_COURSE, so the label
                // alone cannot tell the two apart.
                return "课程";
            case TYPE_SCHEDULE:
                return ("待办事项");
            case TYPE_SHARE_TEACHER_SCREEN:
                return "屏幕共享";
            case TYPE_TOPIC_FOLDER:
                return "话题文件夹";
            case TYPE_DATA_FOLDER:
                return "小组资料文件夹";
            default:
                return "附件";
        }
    }

    /**
     * Returns a label from a serialized attachment without building models. Text that is not a
     * JSON object yields the forward label 转发 rather than the generic 附件 that the int overload
     * uses for unknown types.
     */
    public static String getTypeStr(String sAtt) {
        String type = "";
        try {
            JSONObject object = NBSJSONObjectInstrumentation.init(sAtt);
            type = getTypeStr(object);
        } catch (JSONException e) {
            e.printStackTrace();
            type = "转发";
        }
        return type;
    }

    /**
     * A missing or non-numeric attachmentType reads as 0 and gets the generic 附件 label.
     */
    public static String getTypeStr(JSONObject object) {
        int attachmentType = object.optInt("attachmentType");
        return getTypeStr(attachmentType, object);
    }

    /**
     * Works like getTypeLabel but reads only the raw JSON, so it can label strings that were never
     * parsed into models. Labels differ for the same type: periodical gives 转发 here and 期刊 there,
     * personal info 个人名片 versus 个人信息, voice 音频 versus 录音. Resource folder has a case only here,
     * while mission and screen sharing fall to 附件 here but have their own labels in getTypeLabel.
     */
    public static String getTypeStr(int attachmentType, JSONObject object) {
        String type = "";
        switch (attachmentType) {
            case Attachment.TYPE_TOPIC:
                try {
                    type = "话题";
                } catch (Exception e) {
                    e.printStackTrace();
                    type = "附件";
                }
                break;
            case Attachment.TYPE_SUBJECT:
                try {
                    type = "专题";
                } catch (Exception e) {
                    e.printStackTrace();
                    type = "附件";
                }
                break;
            case Attachment.TYPE_NEWSPAPER:
                try {
                    type = "报纸";
                } catch (Exception e) {
                    e.printStackTrace();
                    type = "附件";
                }
                break;
            case Attachment.TYPE_PERIODICAL:
                try {
                    type = "转发";
                } catch (Exception e) {
                    e.printStackTrace();
                    type = "附件";
                }
                break;
            case Attachment.TYPE_GROUP:
                try {
                    type = "小组";
                } catch (Exception e) {
                    e.printStackTrace();
                    type = "附件";
                }
                break;
            case Attachment.TYPE_RSS:
                try {
                    type = "网络阅读";
                } catch (Exception e) {
                    e.printStackTrace();
                    type = "附件";
                }
                break;
            case Attachment.TYPE_NOTICE:
                try {
                    // A null att_notice, whether missing or not an object, gives the plain notice
                    // label. Otherwise the checks run in the same order as getTypeLabel.
                    JSONObject obj = object.optJSONObject("att_notice");
                    if (obj != null) {
                        // optString returns "" for a missing tag and optInt returns 0 for a
                        // missing sourceType. Both match no check and end in the plain notice
                        // label.
                        String tag = obj.optString("tag");
                        if ("topicDiscuss".equals(tag)) {
                            type = TopicDiscussionActivity.TOPIC_DISCUSSION_LABEL;
                        } else if ("homework".equals(tag)) {
                            type = "作业";
                        } else {
                            int sourceType = obj.optInt("sourceType");
                            if (sourceType == 1000) {
                                type = "站内信函";
                            } else if (sourceType == 4000 ||
                                    sourceType == 4001 ||
                                    sourceType == 4002) {
                                type = "审批";
                            } else {
                                type = "通知";
                            }
                        }
                    } else {
                        type = "通知";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    type = "附件";
                }
                break;
            case Attachment.TYPE_CHAT:
                try {
                    type = "聊天页";
                } catch (Exception e) {
                    e.printStackTrace();
                    type = "附件";
                }
                break;
            case Attachment.TYPE_NOTE_FOLDER:
                try {
                    type = "笔记文件夹";
                } catch (Exception e) {
                    e.printStackTrace();
                    type = "附件";
                }
                break;
            case Attachment.TYPE_RESOURCE_FOLDER:
                try {
                    type = "收藏文件夹";
                } catch (Exception e) {
                    e.printStackTrace();
                    type = "附件";
                }
                break;
            case Attachment.TYPE_CHAT_COURSE:
                try {
                    // The course label 课程 is the starting value. If att_chat_course is present,
                    // type 4 gives 直播; otherwise a non-empty atypeName wins, then a non-empty
                    // title. For example, type 1 with an empty atypeName and title Math yields
                    // Math.
                    type = "课程";
                    JSONObject obj = object.optJSONObject("att_chat_course");
                    if (obj != null) {
                        if (obj.optInt("type") == 4) {
                            type = "直播";
                        } else {
                            String typeName = obj.optString("atypeName");
                            if (!StringUtil.isEmpty(typeName)) {
                                type = typeName;
                            } else {
                                String title = obj.optString("title");
                                if (!StringUtil.isEmpty(title)) {
                                    type = title;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    type = "附件";
                }
                break;
            case Attachment.TYPE_COURSE:
                try {
                    type = "课程";
                } catch (Exception e) {
                    e.printStackTrace();
                    type = "附件";
                }
                break;
            case Attachment.TYPE_CLOUD_FILE:
                try {
                    type = "文件";
                } catch (Exception e) {
                    e.printStackTrace();
                    type = "附件";
                }
                break;
            case Attachment.TYPE_PERSONAL_INFO:
                try {
                    type = "个人名片";
                } catch (Exception e) {
                    e.printStackTrace();
                    type = "附件";
                }
                break;
            case Attachment.TYPE_COURSE_INFO:
                try {
                    type = "课程信息";
                } catch (Exception e) {
                    e.printStackTrace();
                    type = "附件";
                }
                break;
            case Attachment.TYPE_CHAT_GROUP:
                try {
                    type = "群聊";
                } catch (Exception e) {
                    e.printStackTrace();
                    type = "附件";
                }
                break;
            case Attachment.TYPE_WEB:
                try {
                    type = "网页";
                } catch (Exception e) {
                    e.printStackTrace();
                    type = "附件";
                }
                break;
            case Attachment.TYPE_VOICE:
                try {
                    type = "音频";
                } catch (Exception e) {
                    e.printStackTrace();
                    type = "附件";
                }
                break;
            case Attachment.TYPE_REMIND:
                try {
                    type = "提醒";
                } catch (Exception e) {
                    e.printStackTrace();
                    type = "附件";
                }
                break;
            case Attachment.TYPE_VIDEO:
                try {
                    type = "视频";
                } catch (Exception e) {
                    e.printStackTrace();
                    type = "附件";
                }
                break;
            case Attachment.TYPE_COURSE_CEYAN:
                try {
                    type = "测验";
                } catch (Exception e) {
                    e.printStackTrace();
                    type = "附件";
                }
                break;
            case Attachment.TYPE_NOTE:
                try {
                    type = "笔记";
                } catch (Exception e) {
                    e.printStackTrace();
                    type = "附件";
                }
                break;
            case Attachment.TYPE_STUDY_ROOM:
                try {
                    // Unlike the literal labels, a resource lookup can throw. In that case the
                    // catch below falls back to 附件.
                    type = AppContexts.getString(R.string.common_collection);
                } catch (Exception e) {
                    e.printStackTrace();
                    type = "附件";
                }
                break;
            case Attachment.TYPE_RED_PACKET:
                try {
                    type = "云帆红包";
                } catch (Exception e) {
                    e.printStackTrace();
                    type = "附件";
                }
                break;
            case Attachment.TYPE_REGION:
                try {
                    type = "域";
                } catch (Exception e) {
                    e.printStackTrace();
                    type = "附件";
                }
                break;
            case Attachment.TYPE_APP_DOWNLOAD:
                try {
                    type = "软件下载";
                } catch (Exception e) {
                    e.printStackTrace();
                    type = "附件";
                }
                break;
            case Attachment.TYPE_MEETING:
                try {
                    type = "视频会议";
                } catch (Exception e) {
                    e.printStackTrace();
                    type = "附件";
                }
                break;

            case Attachment.TYPE_MAP_LOCATION:
                try {
                    type = "位置";
                } catch (Exception e) {
                    e.printStackTrace();
                    type = "附件";
                }
                break;
            case TYPE_BUILDSUBJECT_FOLDER:
                try {
                    type = "创作专题文件夹";
                } catch (Exception e) {
                    e.printStackTrace();
                    type = "附件";
                }
                break;
            case TYPE_CLOUD_FOLDER:
                try {
                    type = "云盘文件夹";
                } catch (Exception e) {
                    e.printStackTrace();
                    type = "附件";
                }
                break;
            case TYPE_BOOK:
                try {
                    type = "图书";
                } catch (Exception e) {
                    e.printStackTrace();
                    type = "附件";
                }
                break;
            case TYPE_COURSE_CLONE:
                try {
                    type = "课程克隆";
                } catch (Exception e) {
                    e.printStackTrace();
                    type = "附件";
                }
                break;
            case TYPE_MICRO_COURSE:
                try {
                    type = "速课";
                } catch (Exception e) {
                    e.printStackTrace();
                    type = "附件";
                }
                break;
            case TYPE_WIFI_CARD:
                try {
                    type = "Wifi打卡";
                } catch (Exception e) {
                    e.printStackTrace();
                    type = "附件";
                }
                break;
            case TYPE_CLASS_QRCODE_INFO:
                try {
                    type = "课程";
                } catch (Exception e) {
                    e.printStackTrace();
                    type = "附件";
                }
                break;
            case TYPE_SCHEDULE:
                try {
                    type = "待办事项";
                } catch (Exception e) {
                    e.printStackTrace();
                    type = "附件";
                }
                break;
            case TYPE_TOPIC_FOLDER:
                try {
                    type = "话题文件夹";
                } catch (Exception e) {
                    e.printStackTrace();
                    type = "附件";
                }
                break;
            case TYPE_DATA_FOLDER:
                try {
                    type = "小组资料文件夹";
                } catch (Exception e) {
                    e.printStackTrace();
                    type = "附件";
                }
                break;
            default:
                // Any value without a case, including 0 from a missing type, ends here with the
                // generic label.
                type = "附件";
                break;
        }
        return type;
    }

    /**
     * Tells whether two attachments refer to the same item; it does not order them. Different
     * attachmentType values give false at once. Listed types delegate to a helper that compares
     * one key field of that kind, and all other types compare getId results. The helpers read both
     * payloads without null checks, so both attachments must carry the payload that matches their
     * shared type.
     */
    public boolean compareTo(Attachment attachment) {
        boolean flag = false;
        if (getAttachmentType() != attachment.getAttachmentType()) {
            return flag;
        }
        // Once the types are equal, switching on this object's type also selects the other
        // object's kind.
        switch (attachmentType) {
            case Attachment.TYPE_NOTE:
                flag = compareNote(attachment);
                break;
            case Attachment.TYPE_SUBJECT:
                flag = compareSubject(attachment);
                break;
            case Attachment.TYPE_NEWSPAPER:
                // Newspaper and periodical reuse the subject comparison because all three store
                // their data in att_subject.
                flag = compareSubject(attachment);
                break;
            case Attachment.TYPE_PERIODICAL:
                flag = compareSubject(attachment);
                break;
            case Attachment.TYPE_GROUP:
                flag = compareGroup(attachment);
                break;
            case Attachment.TYPE_NOTE_FOLDER:
                flag = compareNoteBook(attachment);
                break;
            case Attachment.TYPE_RESOURCE_FOLDER:
                flag = compareResource(attachment);
                break;
            case Attachment.TYPE_CLOUD_FILE:
                flag = compareCloudFile(attachment);
                break;
            case Attachment.TYPE_PERSONAL_INFO:
                flag = compareUserInfo(attachment);
                break;
            case Attachment.TYPE_COURSE_INFO:
                flag = compareCourseInfo(attachment);
                break;
            case Attachment.TYPE_CHAT_GROUP:
                flag = compareChatGroup(attachment);
                break;
            case Attachment.TYPE_VOICE:
                flag = compareVoice(attachment);
                break;
            case Attachment.TYPE_REMIND:
                flag = compareRemind(attachment);
                break;
            case Attachment.TYPE_LINKER:
                flag = compareLinker(attachment);
                break;
            case Attachment.TYPE_COURSE_CEYAN:
                flag = compareCourseCeyan(attachment);
                break;
            case Attachment.TYPE_VIDEO:
                flag = compareVideo(attachment);
                break;
            case Attachment.TYPE_CHAT_COURSE:
                flag = compareChatCourse(attachment);
                break;
            case Attachment.TYPE_STUDY_ROOM:
                flag = compareStudyRoom(attachment);
                break;
            case Attachment.TYPE_MISSION:
                flag = compareMission(attachment);
                break;
            case TYPE_BUILDSUBJECT_FOLDER:
                flag = compareBuildSubjectFolder(attachment);
                break;
            case TYPE_MEETING:
                flag = compareMeeting(attachment);
                break;
            case TYPE_CLOUD_FOLDER:
                flag = compareCloudFolder(attachment);
                break;
            case TYPE_BOOK:
                flag = compareBook(attachment);
                break;
            case TYPE_COURSE_CLONE:
                flag = compareCourseClone(attachment);
                break;
            case TYPE_MICRO_COURSE:
                flag = compareMicroCourse(attachment);
                break;
            case TYPE_WIFI_CARD:
                flag = compareWifiCard(attachment);
                break;
            case TYPE_CLASS_QRCODE_INFO:
                flag = compareClassQRCodeInfo(attachment);
                break;
            case TYPE_SCHEDULE:
                flag = compareScheduleInfo(attachment);
                break;
            case TYPE_TOPIC_FOLDER:
                flag = compareTopicFolder(attachment);
                break;
            case TYPE_DATA_FOLDER:
                flag = compareGroupResourceFolder(attachment);
                break;
            default:
                // getId can return null when a payload getter does. A null id here means no match
                // even if the other id is null too, whereas two empty ids compare equal; two RSS
                // attachments, for example, both have id "" and match.
                String id = getId();
                if (id == null) {
                    return false;
                } else {
                    return TextUtils.equals(id, attachment.getId());
                }
        }
        return flag;
    }

    /**
     * Matches data folders on folderId alone.
     */
    private boolean compareGroupResourceFolder(Attachment attachment) {
        return getAtt_datafolder().getFolderId() == attachment.getAtt_datafolder().getFolderId();
    }

    private boolean compareTopicFolder(Attachment attachment) {
        // An empty uuid on this side never matches, not even another empty uuid. For a uuid that
        // is present, TextUtils.equals decides.
        return !StringUtil.isEmpty(getAtt_topicfolder().getFolder_uuid()) && TextUtils.equals(getAtt_topicfolder().getFolder_uuid(), attachment.getAtt_topicfolder().getFolder_uuid());
    }

    private boolean compareScheduleInfo(Attachment attachment) {
        // Both cids are turned into text before comparison, the same way getId builds the schedule
        // id.
        if (StringUtil.isEqual("" + getAtt_schedule().getCid(), "" + attachment.getAtt_schedule().getCid())) {
            return true;
        }

        return false;
    }

    private boolean compareClassQRCodeInfo(Attachment attachment) {
        if (StringUtil.isEqual(getAtt_class_qrcode_info().getClazzId(), attachment.getAtt_class_qrcode_info().getClazzId())) {
            return true;
        }

        return false;
    }

    private boolean compareWifiCard(Attachment attachment) {
        if (StringUtil.isEqual(getAtt_ClockIn().getMd5key(), attachment.getAtt_ClockIn().getMd5key())) {
            return true;
        }

        return false;
    }

    private boolean compareMicroCourse(Attachment attachment) {
        if (StringUtil.isEqual(getAtt_micro_course().getUuid(), attachment.getAtt_micro_course().getUuid())) {
            return true;
        }

        return false;
    }

    private boolean compareBook(Attachment attachment) {
        if (StringUtil.isEqual(getAtt_book().getBookSSId(), attachment.getAtt_book().getBookSSId())) {
            return true;
        }

        return false;
    }

    private boolean compareCourseClone(Attachment attachment) {
        return false;
    }

    private boolean compareCloudFolder(Attachment attachment) {
        // String.equals is called on this side's resid, so that value must be non-null. The other
        // side's resid may be null, which gives false.
        if (getAtt_cloudFolder().getResid().equals(attachment.getAtt_cloudFolder().getResid())) {
            return true;
        }

        return false;
    }

    private boolean compareCourseCeyan(Attachment attachment) {
        // As with cloud folders, equals is called on this side's workid, so it must be non-null.
        if (getAtt_course_ceyan().getWorkid().equals(attachment.getAtt_course_ceyan().getWorkid())) {
            return true;
        }
        return false;
    }

    private boolean compareLinker(Attachment attachment) {
        if (TextUtils.equals(getAtt_linker().getUrl(), attachment.getAtt_linker().getUrl())) {
            return true;
        }
        return false;
    }

    private boolean compareRemind(Attachment attachment) {
        // Reminders match on creation time, while getId identifies them by remind id.
        return getAtt_remind().getCreatTime() == attachment.getAtt_remind().getCreatTime();
    }

    private boolean compareMission(Attachment attachment) {
        return TextUtils.equals(getAtt_mission().getShareUrl(), attachment.getAtt_mission().getShareUrl());
    }

    /**
     * Matches on resid when both values are non-blank and equal, otherwise on fileId under the
     * same rule. Unlike getId, a blank value never counts as a match. For example, resids "" and
     * "" with fileIds f1 and f1 match through the second test.
     */
    private boolean compareCloudFile(Attachment attachment) {
        if (!StringUtil.isBlank(getAtt_clouddisk().getResid()) && !StringUtil.isBlank(attachment.getAtt_clouddisk().getResid())
                && StringUtil.isEqual(getAtt_clouddisk().getResid(), attachment.getAtt_clouddisk().getResid())) {
            return true;
        }
        if (!StringUtil.isBlank(getAtt_clouddisk().getFileId()) && !StringUtil.isBlank(attachment.getAtt_clouddisk().getFileId())
                && StringUtil.isEqual(getAtt_clouddisk().getFileId(), attachment.getAtt_clouddisk().getFileId())) {
            return true;
        }

        return false;
    }

    private boolean compareStudyRoom(Attachment attachment) {
        // pUid is tried first and uid second. Only this side's value is checked for blankness; the
        // other side's value is passed straight to isEqual.
        if (!StringUtil.isBlank(getAtt_bookroom().getpUid()) && StringUtil.isEqual(getAtt_bookroom().getpUid(), attachment.getAtt_bookroom().getpUid())) {
            return true;
        }
        if (!StringUtil.isBlank(getAtt_bookroom().getUid()) && StringUtil.isEqual(getAtt_bookroom().getUid(), attachment.getAtt_bookroom().getUid())) {
            return true;
        }
        return false;
    }

    private boolean compareCourseInfo(Attachment attachment) {
        // Both lesson ids are turned into text before comparison, the same way getId builds the
        // course-info id.
        if (StringUtil.isEqual("" + getAtt_lesson().getId(), "" + attachment.getAtt_lesson().getId())) {
            return true;
        }

        return false;
    }

    /**
     * Public, unlike the other helpers, so callers can compare personal-info attachments directly
     * by uid without compareTo's type check.
     */
    public boolean compareUserInfo(Attachment attachment) {
        if (StringUtil.isEqual(getAtt_user().getUid(), attachment.getAtt_user().getUid())) {
            return true;
        }

        return false;
    }

    private boolean compareChatCourse(Attachment attachment) {
        if (StringUtil.isEqual(getAtt_chat_course().getId(), attachment.getAtt_chat_course().getId())) {
            return true;
        }

        return false;
    }

    private boolean compareResource(Attachment attachment) {
        if (StringUtil.isEqual(getAtt_resource().getContent(), attachment.getAtt_resource().getContent())) {
            return true;
        }
        return false;
    }

    private boolean compareSubject(Attachment attachment) {
        // The other attachment's category picks the field: 0 compares subject links, and any other
        // value compares chapter links. This side's att_subject field is read directly and must be
        // non-null.
        if (attachment.getAtt_subject().getCategory() == 0) {
            if (StringUtil.isEqual(att_subject.getSubjectLink(), attachment.getAtt_subject().getSubjectLink())) {
                return true;
            }
            return false;
        } else {
            if (StringUtil.isEqual(att_subject.getChapterLink(), attachment.getAtt_subject().getChapterLink())) {
                return true;
            }
            return false;
        }
    }

    private boolean compareNote(Attachment attachment) {
        if (StringUtil.isEqual(att_note.getCid(), attachment.getAtt_note().getCid())) {
            return true;
        }
        return false;
    }

    private boolean compareNoteBook(Attachment attachment) {
        if (StringUtil.isEqual(att_notebook.getCid(), attachment.getAtt_notebook().getCid())) {
            return true;
        }
        return false;
    }

    private boolean compareGroup(Attachment attachment) {
        if (StringUtil.isEqual(att_group.getGroupId(), attachment.getAtt_group().getGroupId())) {
            return true;
        }
        return false;
    }

    private boolean compareChatGroup(Attachment attachment) {
        if (StringUtil.isEqual(getAtt_chat_group().getGroupId(), attachment.getAtt_chat_group().getGroupId())) {
            return true;
        }
        return false;
    }

    private boolean compareVoice(Attachment attachment) {
        // The key is picked from this side only: objectId2 if non-blank, else objectId, else the
        // local path. The first non-blank key decides even when a later key would match; for
        // example, this objectId2 a against an empty objectId2 on the other side returns false,
        // even with equal objectIds.
        if (!StringUtil.isBlank(getAtt_voice().getObjectId2())) {
            if (StringUtil.isEqual(getAtt_voice().getObjectId2(), attachment.getAtt_voice().getObjectId2())) {
                return true;
            }
        } else if (!StringUtil.isBlank(getAtt_voice().getObjectId())) {
            if (StringUtil.isEqual(getAtt_voice().getObjectId(), attachment.getAtt_voice().getObjectId())) {
                return true;
            }
        } else if (!StringUtil.isBlank(getAtt_voice().getLocal_Path())) {
            if (StringUtil.isEqual(getAtt_voice().getLocal_Path(), attachment.getAtt_voice().getLocal_Path())) {
                return true;
            }
        }
        return false;
    }

    private boolean compareVideo(Attachment attachment) {
        // Works like compareVoice with objectId2, objectId and file_path. When all three are empty
        // on this side the result is false.
        if (!TextUtils.isEmpty(getAtt_video().getObjectId2())) {
            if (StringUtil.isEqual(getAtt_video().getObjectId2(), attachment.getAtt_video().getObjectId2())) {
                return true;
            }
        } else if (!TextUtils.isEmpty(getAtt_video().getObjectId())) {
            if (StringUtil.isEqual(getAtt_video().getObjectId(), attachment.getAtt_video().getObjectId())) {
                return true;
            }
        } else if (!StringUtil.isEmpty(getAtt_video().getFile_path())) {
            if (StringUtil.isEqual(getAtt_video().getFile_path(), attachment.getAtt_video().getFile_path())) {
                return true;
            }
        }
        return false;
    }

    private boolean compareBuildSubjectFolder(Attachment attachment) {
        // The raw content strings are compared as a whole, so equal folders whose JSON content
        // differs in key order do not match.
        if (StringUtil.isEqual(getAtt_createSpecialResFile().getContent(), attachment.getAtt_createSpecialResFile().getContent())) {
            return true;
        }
        return false;
    }

    private boolean compareMeeting(Attachment attachment) {
        if (StringUtil.isEqual(getAtt_meeting().getMeetingID(), attachment.getAtt_meeting().getMeetingID())) {
            return true;
        }
        return false;
    }

    /**
     * Takes the title from the first non-null payload in a fixed order (notice, topic, subject,
     * note and so on), not from attachmentType, so an attachment with several payloads shows the
     * earliest one's title. When no title is found, the result is 未命名 followed by the type label;
     * a topic with an empty title, for example, gives 未命名话题.
     */
    public String getTitle() {
        String title = null;
        if (null != att_notice)
            title = att_notice.getTitle();
        else if (null != att_topic)
            title = att_topic.getTitle();
        else if (null != att_subject) {
            // Category 0 uses the subject title and 1 the chapter title. Any other category leaves
            // title null and the unnamed fallback applies.
            if (att_subject.getCategory() == 0) {
                title = att_subject.getSubjectTitle();
            } else if (att_subject.getCategory() == 1) {
                title = att_subject.getChapterTitle();
            }
        } else if (null != att_note)
            title = att_note.getTitle();
        else if (null != att_chat_course)
            title = att_chat_course.getTitle();
        else if (null != att_notebook)
            title = att_notebook.getName();
        else if (null != att_course)
            title = att_course.getCourseName();
        else if (null != att_class_qrcode_info) {
            title = att_class_qrcode_info.getCourseName();
        } else if (null != att_micro_course) {
            title = att_micro_course.getTitle();
        } else if (null != att_clouddisk)
            title = att_clouddisk.getName();
        else if (null != att_cloudFolder)
            title = att_cloudFolder.getName();
        else if (null != att_resource) {
            // The content is parsed only for the resource-folder type. For any other type carrying
            // att_resource, title stays null and gets the unnamed fallback.
            if (attachmentType == TYPE_RESOURCE_FOLDER) {
                try {
                    JSONObject o = NBSJSONObjectInstrumentation.init(att_resource.getContent());
                    title = o.optString("folderName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (null != att_createSpecialResFile) {
            // Content that is not valid JSON is logged and leaves title null, so the unnamed
            // fallback applies.
            try {
                JSONObject o = NBSJSONObjectInstrumentation.init(att_createSpecialResFile.getContent());
                title = o.optString("folderName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (null != att_shareTeacherScreen) {
            title = att_shareTeacherScreen.getTitle();
        } else if (null != att_topicfolder) {
            title = att_topicfolder.getName();
        } else if (null != att_datafolder) {
            title = att_datafolder.getFolderName();
        }

        if (StringUtil.isEmpty(title)) {
            if (!StringUtil.isEmpty(getTypeLabel())) {
                title = "未命名" + getTypeLabel();
            }
        }
        return title;
    }

    /**
     * Chooses either a URL or a drawable resource id, checking payloads in the same first-non-null
     * order as getTitle. When no payload branch applies, a default drawable is set. The
     * build-subject-folder branch tests attachmentType rather than the payload, unlike its
     * neighbours.
     */
    public ImageSrc getImageSrc(Context context) {
        ImageSrc imageSrc = new ImageSrc();
        if (null != att_notice) {
            imageSrc.setUrl(att_notice.getLogo());
        } else if (null != att_topic) {
            // Topics and notes use fixed drawables, because their payloads provide no logo here.
            imageSrc.setResouceId(R.drawable.ic_resource_topic);
        } else if (null != att_subject) {
            if (att_subject.getCategory() == 0) {
                imageSrc.setUrl(att_subject.getSubjectLogo());
            } else if (att_subject.getCategory() == 1) {
                imageSrc.setUrl(att_subject.getChapterLogo());
            }
        } else if (null != att_note) {
            imageSrc.setResouceId(R.drawable.ic_resource_note);
        } else if (null != att_chat_course) {
            imageSrc.setUrl(att_chat_course.getLogo());
        } else if (null != att_notebook) {
            // An openedState of 0 shows the private folder icon, and any other value shows the
            // shared folder icon.
            if (att_notebook.getOpenedState() == 0) {
                imageSrc.setResouceId(R.drawable.ic_folder_private);
            } else {
                imageSrc.setResouceId(R.drawable.ic_cloud_share_folder);
            }
        } else if (null != att_course) {
            imageSrc.setUrl(att_course.getKnowledgeLogo());
        } else if (null != att_class_qrcode_info) {
            imageSrc.setUrl(att_class_qrcode_info.getCourseLogo());
        } else if (null != att_micro_course) {
            imageSrc.setUrl(att_micro_course.getCover());
        } else if (null != att_clouddisk) {
            String logo = att_clouddisk.getIcon();
            // For image files a blank icon becomes "" so the file-type icon is used instead, and a
            // non-blank one is requested as a thumbnail with the arguments 100, 100 and 50. Other
            // files use their icon URL when it is non-empty.
            if (CloudImageUtil.isImage(att_clouddisk)) {
                if (StringUtil.isBlank(logo)) {
                    logo = "";
                } else {
                    logo = CloudImageUtil.getThumbnailUrl(logo, 100, 100, 50);
                }
            }
            if (!StringUtil.isEmpty(logo)) {
                imageSrc.setUrl(logo);
            } else {
                // The icon resource comes from CloudFileIcons based on the file itself, which
                // covers image and non-image files alike when no URL is available.
                imageSrc.setResouceId(CloudFileIcons.getIconResId(context, att_clouddisk));
            }
        } else if (null != att_cloudFolder) {
            imageSrc.setResouceId(R.drawable.ic_folder_private);
        } else if (null != att_resource) {
            // An att_resource attachment of another type falls through with neither a URL nor a
            // resource id set.
            if (attachmentType == TYPE_RESOURCE_FOLDER) {
                try {
                    JSONObject o = NBSJSONObjectInstrumentation.init(att_resource.getContent());
                    // A missing shareType counts as 2. Only 0, 2 and 3 set an icon, so a resource
                    // folder with any other shareType, or with content that is not valid JSON,
                    // gets an empty ImageSrc.
                    int shareType = o.optInt("shareType", 2);
                    if (shareType == 0) {
                        imageSrc.setResouceId(R.drawable.ic_folder_private);
                    } else if (shareType == 2) {
                        imageSrc.setResouceId(R.drawable.ic_folder_private_36dp);
                    } else if (shareType == 3) {
                        imageSrc.setResouceId(R.drawable.ic_folder_private);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (attachmentType == TYPE_BUILDSUBJECT_FOLDER) {
            imageSrc.setResouceId(R.drawable.ic_folder_private);
        } else if (att_shareTeacherScreen != null) {
            // Screen sharing shows the logo URL from its payload; only attachments with no
            // matching payload reach the default drawable below.
            imageSrc.setUrl(att_shareTeacherScreen.getLogo());
        } else {
            imageSrc.setResouceId(R.drawable.ic_resource_default);
        }
        return imageSrc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the type, then the raw cid field (possibly null, never the derived value), then
        // every payload in a fixed order. writeParcelable records null for unset payloads. The
        // Parcel constructor reads in exactly this order, so a new field must be added at the same
        // position in both.
        dest.writeInt(this.attachmentType);
        dest.writeString(this.cid);
        dest.writeParcelable(this.att_subject, flags);
        dest.writeParcelable(this.att_topic, flags);
        dest.writeParcelable(this.att_note, flags);
        dest.writeParcelable(this.att_chat_course, flags);
        dest.writeParcelable(this.att_notice, flags);
        dest.writeParcelable(this.att_notebook, flags);
        dest.writeParcelable(this.att_resource, flags);
        dest.writeParcelable(this.att_region, flags);
        dest.writeParcelable(this.att_course, flags);
        dest.writeParcelable(this.att_clouddisk, flags);
        dest.writeParcelable(this.att_group, flags);
        dest.writeParcelable(this.att_red_packet, flags);
        dest.writeParcelable(this.att_user, flags);
        dest.writeParcelable(this.att_lesson, flags);
        dest.writeParcelable(this.att_chat_group, flags);
        dest.writeParcelable(this.att_bookroom, flags);
        dest.writeParcelable(this.att_appdownload, flags);
        dest.writeParcelable(this.att_web, flags);
        dest.writeParcelable(this.att_voice, flags);
        dest.writeParcelable(this.att_remind, flags);
        dest.writeParcelable(this.att_video, flags);
        dest.writeParcelable(this.att_mission, flags);
        dest.writeParcelable(this.att_linker, flags);
        dest.writeParcelable(this.att_map_location, flags);
        dest.writeParcelable(this.att_course_ceyan, flags);
        dest.writeParcelable(this.att_createSpecialResFile, flags);
        dest.writeParcelable(this.att_meeting, flags);
        dest.writeParcelable(this.att_cloudFolder, flags);
        dest.writeParcelable(this.att_book, flags);
        dest.writeParcelable(this.att_course_clone, flags);
        dest.writeParcelable(this.att_micro_course, flags);
        dest.writeParcelable(this.att_chat_message, flags);
        dest.writeParcelable(this.att_ClockIn, flags);
        dest.writeParcelable(this.att_class_qrcode_info, flags);
        dest.writeParcelable(this.att_schedule, flags);
        dest.writeParcelable(this.att_shareTeacherScreen, flags);
        dest.writeParcelable(this.att_topicfolder, flags);
        dest.writeParcelable(this.att_datafolder, flags);
    }

    protected Attachment(Parcel in) {
        // Reads the fields back in writeToParcel's order, loading each payload with its class's
        // loader. A cid that was never derived comes back null, and getCid derives it again after
        // unparcelling.
        this.attachmentType = in.readInt();
        this.cid = in.readString();
        this.att_subject = in.readParcelable(AttSubject.class.getClassLoader());
        this.att_topic = in.readParcelable(AttTopic.class.getClassLoader());
        this.att_note = in.readParcelable(AttNote.class.getClassLoader());
        this.att_chat_course = in.readParcelable(AttChatCourse.class.getClassLoader());
        this.att_notice = in.readParcelable(NoticeInfo.class.getClassLoader());
        this.att_notebook = in.readParcelable(NoteBook.class.getClassLoader());
        this.att_resource = in.readParcelable(AttResource.class.getClassLoader());
        this.att_region = in.readParcelable(Region.class.getClassLoader());
        this.att_course = in.readParcelable(AttCourse.class.getClassLoader());
        this.att_clouddisk = in.readParcelable(AttCloudDiskFile.class.getClassLoader());
        this.att_group = in.readParcelable(AttGroupInfo.class.getClassLoader());
        this.att_red_packet = in.readParcelable(AttRedPacket.class.getClassLoader());
        this.att_user = in.readParcelable(UserForwordInfo.class.getClassLoader());
        this.att_lesson = in.readParcelable(Att_CourseInfo.class.getClassLoader());
        this.att_chat_group = in.readParcelable(AttChatGroup.class.getClassLoader());
        this.att_bookroom = in.readParcelable(AttStudyRoom.class.getClassLoader());
        this.att_appdownload = in.readParcelable(AppDownLoadObj.class.getClassLoader());
        this.att_web = in.readParcelable(AttWebPage.class.getClassLoader());
        this.att_voice = in.readParcelable(AttVoice.class.getClassLoader());
        this.att_remind = in.readParcelable(AttRemind.class.getClassLoader());
        this.att_video = in.readParcelable(AttVideo.class.getClassLoader());
        this.att_mission = in.readParcelable(AttMission.class.getClassLoader());
        this.att_linker = in.readParcelable(AttLinker.class.getClassLoader());
        this.att_map_location = in.readParcelable(AttMapLocation.class.getClassLoader());
        this.att_course_ceyan = in.readParcelable(AttCourseCeyan.class.getClassLoader());
        this.att_createSpecialResFile = in.readParcelable(AttBuildSubjectFolder.class.getClassLoader());
        this.att_meeting = in.readParcelable(AttMeeting.class.getClassLoader());
        this.att_cloudFolder = in.readParcelable(CloudDiskFile1.class.getClassLoader());
        this.att_book = in.readParcelable(AttBook.class.getClassLoader());
        this.att_course_clone = in.readParcelable(AttCourseCloneInfo.class.getClassLoader());
        this.att_micro_course = in.readParcelable(MicroCourse.class.getClassLoader());
        this.att_chat_message = in.readParcelable(AttChatMessage.class.getClassLoader());
        this.att_ClockIn = in.readParcelable(AttWifiCard.class.getClassLoader());
        this.att_class_qrcode_info = in.readParcelable(AttClassQRCodeInfo.class.getClassLoader());
        this.att_schedule = in.readParcelable(ScheduleInfo.class.getClassLoader());
        this.att_shareTeacherScreen = in.readParcelable(AttShareTeacherScreen.class.getClassLoader());
        this.att_topicfolder = in.readParcelable(AttTopicFolder.class.getClassLoader());
        this.att_datafolder = in.readParcelable(AttDataFolder.class.getClassLoader());
    }

    /**
     * Lets Android rebuild single attachments and arrays of attachments from a Parcel through the
     * protected Parcel constructor.
     */
    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel source) {
            return new Attachment(source);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
