/*
 * Turns one forwarded item (an attachment, a note or a cloud-disk file) into what the forwarding
 * flow sends: a Resource whose cataid, key and JSON content describe the item, or a multipart form
 * of type, relation id, title, author and attachment parts. buildResource and buildMultipartEntity
 * check the same preconditions and then branch on the attachment type. buildResource hands each
 * type to a private builder. buildMultipartEntity repeats much of that building inline and adds
 * form parts as it goes. Content is serialized with the shared Gson instance. The class keeps no
 * per-call state, so its one lazily created instance can be shared.
 */
package com.elnoren.mobile.forward;

import android.content.Context;

import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.clouddisk.CloudDiskUtil;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.group.AttGroupInfo;
import com.elnoren.mobile.group.AttSubject;
import com.elnoren.mobile.group.AttTopic;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.SubjectSettings;
import com.elnoren.mobile.note.AttNote;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.bean.AttRemind;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.mobile.note.bean.MicroCourse;
import com.elnoren.mobile.resource.AttResource;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ResGroup;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceCategories;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.study.account.model.Account;
import com.elnoren.util.KeyUtil;
import com.fanzhou.common.GsonProvider;
import com.fanzhou.util.StringUtil;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ForwardPayloadBuilder {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static ForwardPayloadBuilder instance;
    /**
     * Short type codes written to the type part for topic, note, group, subject and remind
     * forwards; other branches write a nine-digit cataid into the same part.
     */
    private static final String TYPE_TOPIC = "1";          // 话题
    private static final String TYPE_NOTE = "4";           // 笔记
    private static final String TYPE_GROUP = "5";          // 圈子
    private static final String TYPE_SUBJECT = "6";
    private static final String TYPE_REMIND = "27";        // 提醒

    /**
     * Names of the multipart form parts; each branch of buildMultipartEntity adds a different
     * subset of them.
     */
    private static final String KEY_TYPE = "type";
    private static final String KEY_RELATION_ID = "relationId";
    private static final String KEY_PUID = "puid";
    private static final String KEY_UNAME = "uname";
    private static final String KEY_TITLE = "title";
    private static final String KEY_CONTENT_txt = "content";
    private static final String KEY_CPUID = "cpuid";
    private static final String KEY_ATTACHMENT = "attachment";

    /**
     * Private so that instances come only from getInstance.
     */
    private ForwardPayloadBuilder() {
    }

    /**
     * The null check is repeated inside the class lock, so two threads racing on the first call
     * still create only one instance; after that the lock is skipped.
     */
    public static ForwardPayloadBuilder getInstance() {
        if (instance == null) {
            synchronized (ForwardPayloadBuilder.class) {
                if (instance == null) {
                    instance = new ForwardPayloadBuilder();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false for null and for seven listed cataids, and true for any other category,
     * including a null cataid.
     */
    public boolean isForwardable(Resource resource) {
        if (resource == null) {
            return false;
        }
        String cataId = resource.getCataid();
        // Five of these ids are the ones this class's own builders assign (topic, note, cloud
        // disk, web and folder resources), so those built resources are reported as not
        // forwardable here.
        if ("100000020".equals(cataId) ||
                "100000001".equals(cataId) ||
                "100000021".equals(cataId) ||
                "100000019".equals(cataId) ||
                "100000015".equals(cataId) ||
                "100000017".equals(cataId) ||
                "100000006".equals(cataId)) {
            return false;
        }

        return true;
    }

    /**
     * Builds a note Resource straight from a Note rather than from an attachment; returns null
     * only when the note is null.
     */
    public Resource buildNoteResource(Note note, Context context) {
        if (note != null) {
            ResNote resNote = new ResNote();
            resNote.setCid(note.getCid());
            String title = note.getNoteTitle(context);
            // An empty title is replaced by the fixed untitled-note label, so the serialized note
            // always carries a title.
            resNote.setTitle(StringUtil.isEmpty(title) ? "未命名笔记" : title);
            // 没有分享地址，先拼一个出来
            if (StringUtil.isBlank(note.getShareUrl())) {
                // With no stored share address, one is built by putting the cid into a fixed URL
                // pattern, so the note still has a link to open.
                resNote.setShareUrl(String.format("https://share.example/share/note/%s/note_detail", note.getCid()));
            } else {
                resNote.setShareUrl(note.getShareUrl());
            }
            Resource resource = new Resource();
            // The cid serves both as the note's id inside the content and as the resource key.
            resource.setKey(note.getCid());
            resource.setCataid("100000021");
            // The resource content is the ResNote serialized to a JSON string.
            resource.setContent(NBSGsonInstrumentation.toJson(GsonProvider.getGson(), resNote));
            return resource;
        } else {
            return null;
        }
    }

    /**
     * Returns null unless both the disk file and the account are present; the account supplies
     * owner and unit ids.
     */
    public Resource buildCloudDiskResource(CloudDiskFile1 diskFile, Account account) {
        if (diskFile == null || account == null) {
            return null;
        }
        Resource newResource = new Resource();
        newResource.setCataid("100000019");
        newResource.setCataName("云盘");
        // The disk file is converted once, and that YunPan supplies both the JSON content and the
        // id.
        YunPan yunPan = CloudDiskUtil.toYunPan(diskFile);
        newResource.setContent(NBSGsonInstrumentation.toJson(GsonProvider.getGson(), yunPan));
        // Id and key are the same YunPan id.
        newResource.setId(yunPan.getId());
        newResource.setKey(yunPan.getId());
        // Owner and unit id are both set to the account's uid.
        newResource.setOwner(account.getUid());
        newResource.setUnitId(account.getUid());
        return newResource;
    }

    /**
     * Entry point for the Resource form of a forward; the result follows the type of the one
     * attachment in the params.
     */
    public Resource buildResource(SourceData sourceData, ForwardParams forwardParams) {
        List<Attachment> attachmentList = forwardParams.getAttachmentList();
        // Works only when there is exactly one attachment, the source data is present and the
        // forward mode is not 2; empty lists, lists of two or more, and mode 2 all give null.
        if (attachmentList != null &&
                attachmentList.size() == 1 &&
                sourceData != null &&
                forwardParams.getForwardMode() != 2) {
            Resource resource = null;
            Attachment attachment = attachmentList.get(0);
            // A null entry in a one-item list also gives null rather than an exception.
            if (attachment == null) {
                return null;
            }
            int attType = attachment.getAttachmentType();
            // Types 3 to 6 share the subject builder, which then splits again on the subject's
            // category.
            if (attType == 3 || attType == 4 || attType == 5 || attType == 6) {
                resource = buildSubjectResource(attachment);
            } else if (attType == 1) {
                resource = buildTopicResource(attachment);
            } else if (attType == 2) {
                resource = buildNoteAttachmentResource(attachment);
            } else if (attType == 25) {
                resource = buildWebResource(sourceData, attachment);
            } else if (attType == 7) {
                resource = buildGroupResource(attachment);
            } else if (attType == 15) {
                resource = buildChatCourseResource(attachment);
            } else if (attType == 18) {
                // For type 18 the file comes from the source data, not from the attachment, and
                // the source's user becomes the owner.
                CloudDiskFile1 diskFile = sourceData.getCloudDiskFile();
                if (diskFile != null) {
                    resource = buildCloudDiskResource(diskFile, sourceData.getUser());
                }
            } else if (attType == 11) {
                // Source type 9 is a chat message, whose own chat attachment is rebuilt; for any
                // other source the source's Resource is returned as it is.
                if (sourceData.getSourceType() == 9) {
                    resource = buildChatAttachmentResource(sourceData);
                } else {
                    resource = sourceData.getResource();
                }
            } else if (attType == 41) {
                resource = buildMicroCourseResource(attachment);
            }
            // Types not matched above, such as 27 and 37, leave the resource null here, although
            // buildMultipartEntity has branches for them.
            return resource;
        } else {
            return null;
        }
    }

    /**
     * Returns null when the attachment carries no micro course; otherwise the course's uuid
     * becomes the key.
     */
    private Resource buildMicroCourseResource(Attachment attachment) {
        MicroCourse microCourse = attachment.getAtt_micro_course();
        if (microCourse == null) {
            return null;
        }
        Resource resource = new Resource();
        resource.setCataid("100000026");
        // The category name is looked up from the shared category table by the same cataid.
        resource.setCataName(ResourceCategories.CATEGORY_NAMES.get("100000026"));
        resource.setKey(microCourse.getUuid());
        resource.setContent(NBSGsonInstrumentation.toJson(GsonProvider.getGson(), microCourse));
        return resource;
    }

    /**
     * Same dispatch as buildResource, but applied to the chat attachment held in the source data
     * instead of the forwarded attachment, and with no micro-course branch.
     */
    private Resource buildChatAttachmentResource(SourceData sourceData) {
        Resource resource = null;
        if (sourceData == null) {
            return resource;
        }
        Attachment attachment = sourceData.getChatAttachment();
        if (attachment == null) {
            return resource;
        }
        int attType = attachment.getAttachmentType();
        if (attType == 3 || attType == 4 || attType == 5 || attType == 6) {
            resource = buildSubjectResource(attachment);
        } else if (attType == 1) {
            resource = buildTopicResource(attachment);
        } else if (attType == 2) {
            resource = buildNoteAttachmentResource(attachment);
        } else if (attType == 25) {
            resource = buildWebResource(sourceData, attachment);
        } else if (attType == 7) {
            resource = buildGroupResource(attachment);
        } else if (attType == 15) {
            resource = buildChatCourseResource(attachment);
        } else if (attType == 18) {
            CloudDiskFile1 diskFile = sourceData.getCloudDiskFile();
            if (diskFile != null) {
                resource = buildCloudDiskResource(diskFile, sourceData.getUser());
            }
        } else if (attType == 11) {
            // Type 11 here builds a folder resource from the attachment's resource content instead
            // of reusing the source's Resource.
            AttResource attResource = attachment.getAtt_resource();
            if (attResource != null) {
                resource = new Resource();
                // The content has to be set before getContents is read two lines down, because the
                // key is taken from that content viewed as a FolderInfo.
                resource.setContent(attResource.getContent());
                resource.setCataid("100000017");
                // The folder's cfid is turned into a string to become the key.
                resource.setKey("" + ((FolderInfo) resource.getContents()).getCfid());
            }
        }
        return resource;
    }

    /**
     * Only chat courses of type 4 produce a resource; every other type returns null.
     */
    private Resource buildChatCourseResource(Attachment attachment) {
        AttChatCourse chatCourse = attachment.getAtt_chat_course();
        Resource resource = null;
        if (chatCourse.getType() == 4) {
            // 直播
            resource = new Resource();
            // The key is the streamName entry of the course's description map, cast to String.
            resource.setKey((String) chatCourse.getDescription().get("streamName"));
            resource.setCataid("100000022");
            resource.setContent(NBSGsonInstrumentation.toJson(GsonProvider.getGson(), chatCourse));
        }
        return resource;
    }

    /**
     * Returns null when the attachment has no group info; otherwise the group's fields are copied
     * into a ResGroup.
     */
    private Resource buildGroupResource(Attachment attachment) {
        AttGroupInfo groupInfo = attachment.getAtt_group();
        Resource resource = null;
        if (groupInfo != null) {
            ResGroup resGroup = new ResGroup();
            resGroup.setId(groupInfo.getGroupId());                         // 圈子id
            resGroup.setCreateRealName(groupInfo.getCreatorName());         // 圈子创建人名字
            resGroup.setSinfo("");                                          // 圈子信息  未取到先置空
            resGroup.setCreateTime(groupInfo.getCreateTime());              // 圈子创建时间
            resGroup.setBbsid(groupInfo.getBbsId());                        // bbsid
            resGroup.setPhotoList(groupInfo.getGroupLogo());                // 圈子logo
            resGroup.setName(groupInfo.getGroupName());                     // 圈子名称
            resGroup.setCreaterId(groupInfo.getCreatorId());                // 圈子创建人id
            resGroup.setSummary(groupInfo.getIntroduce());                  // 简介

            // The group is keyed by its bbsid, not by its group id.
            resource = new Resource();
            resource.setKey(groupInfo.getBbsId());                          // 使用bbsid作为key
            resource.setCataid("100000013");
            resource.setContent(NBSGsonInstrumentation.toJson(GsonProvider.getGson(), resGroup));
        }
        return resource;
    }

    /**
     * Uses two sources: the web resource JSON stored in the source data when there is any, and
     * otherwise the web page carried by the attachment.
     */
    private Resource buildWebResource(SourceData sourceData, Attachment attachment) {
        Resource resource = null;
        ResWeb resWeb;
        // A non-empty JSON string takes priority even when the attachment also has a web page.
        if (sourceData != null && !StringUtil.isEmpty(sourceData.getResWebJson())) {
            try {
                JSONObject json = NBSJSONObjectInstrumentation.init(sourceData.getResWebJson());
                String cataid = json.optString("cataid");
                // JSON whose cataid is anything other than the web category gives null.
                if (!StringUtil.isEqual(cataid, "100000015")) {
                    return null;
                }
                // The resource is created before the content is checked, so JSON with no content
                // object returns a Resource with no cataid, key or content set.
                resource = new Resource();
                JSONObject content = json.optJSONObject("content");
                if (content != null) {
                    // The content is parsed only to read its resUid for the key; the stored
                    // content is the original JSON text, not a re-serialized ResWeb.
                    resWeb = ResWeb.parse(NBSJSONObjectInstrumentation.toString(content));
                    resource.setCataid(cataid);
                    resource.setKey(resWeb.getResUid());
                    resource.setContent(NBSJSONObjectInstrumentation.toString(content));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Fallback path: the title and URL are copied only when the page has a non-empty URL.
            resWeb = new ResWeb();
            AttWebPage webPage = attachment.getAtt_web();
            if (webPage != null && !StringUtil.isEmpty(webPage.getUrl())) {
                resWeb.setResTitle(webPage.getTitle());
                resWeb.setResUrl(webPage.getUrl());
                // The toolbar type is fixed at 2 here, while buildMultipartEntity copies it from
                // the web page.
                resWeb.setToolbarType(2);
            }
            String url = resWeb.getResUrl();
            if (url == null) {
                // A web attachment without a page address gives no resource.
                return null;
            }
            resource = new Resource();
            resource.setCataid("100000015");
            // One trailing slash is dropped before the key is made, so an address ending in /x/
            // gets the same key as one ending in /x.
            if (url.lastIndexOf("/") == url.length() - 1) {
                url = url.substring(0, url.length() - 1);
                resource.setKey(KeyUtil.generate(url));
            } else {
                resource.setKey(KeyUtil.generate(url));
            }
            // The content is the ResWeb built from the page, serialized to JSON.
            resource.setContent(NBSGsonInstrumentation.toJson(GsonProvider.getGson(), resWeb));
        }
        return resource;
    }

    /**
     * A note attachment gives a resource only when it has a non-empty share address; otherwise it
     * returns null.
     */
    private Resource buildNoteAttachmentResource(Attachment attachment) {
        AttNote attNote = attachment.getAtt_note();
        Resource resource = null;
        if (attNote != null && !StringUtil.isEmpty(attNote.getShareUrl())) {
            ResNote resNote = new ResNote();
            resNote.setCreaterId(attNote.getCreatorId());
            resNote.setCreaterName(attNote.getCreatorName());
            resNote.setCid(attNote.getCid());
            List<String> imgs = attNote.getImages();
            // At most nine images are kept: twelve images give the first nine, and nine or fewer
            // are passed through unchanged.
            if (imgs != null && imgs.size() > 9) {
                resNote.setImgs(imgs.subList(0, 9));
            } else {
                resNote.setImgs(attNote.getImages());
            }
            String contentTxt = attNote.getContentTxt();
            if (!StringUtil.isBlank(contentTxt)) {
                // The summary is the first 100 characters of the text: 250 characters give 100, 40
                // give all 40, and blank text leaves the summary unset.
                if (contentTxt.length() > 100) {
                    resNote.setSummary(contentTxt.substring(0, 100));
                } else {
                    resNote.setSummary(contentTxt);
                }
            }
            String title = attNote.getTitle();
            // With no title, the text cut to 80 characters stands in for it; if that is empty too,
            // the untitled-note label is used.
            if (StringUtil.isEmpty(title)) {
                title = truncateTitle(attNote.getContentTxt());
            }
            resNote.setTitle(StringUtil.isEmpty(title) ? "未命名笔记" : title);
            resNote.setShareUrl(attNote.getShareUrl());
            resource = new Resource();
            // The note cid is the resource key.
            resource.setKey(attNote.getCid());
            resource.setCataid("100000021");
            resource.setContent(NBSGsonInstrumentation.toJson(GsonProvider.getGson(), resNote));
        }
        return resource;
    }

    /**
     * Like the note builder, this needs a non-empty share address and returns null without one.
     */
    private Resource buildTopicResource(Attachment attachment) {
        AttTopic attTopic = attachment.getAtt_topic();
        Resource resource = null;
        if (attTopic != null && !StringUtil.isEmpty(attTopic.getShareUrl())) {
            ResTopic resTopic = new ResTopic();
            // The topic's group supplies three fields, so a topic that has a share address is
            // expected to carry its group as well.
            resTopic.setCircleId(attTopic.getAtt_group().getId());                      // 圈子id
            resTopic.setBbsid(attTopic.getAtt_group().getBbsId());                      // bbsid
            resTopic.setCircleName(attTopic.getAtt_group().getName());                  // 圈子名称
            // The numeric topic id is turned into a string, and the same string is used as the key
            // below.
            resTopic.setId("" + attTopic.getId());                                      // 话题id
            List<String> imgs = attTopic.getImages();
            // The same nine-image cap and 100-character summary as notes apply to topics.
            if (imgs != null && imgs.size() > 9) {
                resTopic.setImgs(imgs.subList(0, 9));
            } else {
                resTopic.setImgs(attTopic.getImages());
            }
            String content = attTopic.getContent();
            if (!StringUtil.isBlank(content)) {
                if (content.length() > 100) {
                    resTopic.setSummary(content.substring(0, 100));
                } else {
                    resTopic.setSummary(content);
                }
            }
            String title = attTopic.getTitle();
            if (StringUtil.isEmpty(title)) {
                title = truncateTitle(attTopic.getContent());
            }
            // The fallback title is the untitled-topic label instead of the note label.
            resTopic.setTitle(StringUtil.isEmpty(title) ? "未命名话题" : title);
            resTopic.setShareUrl(attTopic.getShareUrl());                               // 话题链接
            resTopic.setCreaterId(attTopic.getCreatorId());                             // 话题创建人id
            resTopic.setCreaterName(attTopic.getCreatorName());                         // 话题创建人名字

            resource = new Resource();
            resource.setKey("" + attTopic.getId());
            resource.setCataid("100000020");
            resource.setContent(NBSGsonInstrumentation.toJson(GsonProvider.getGson(), resTopic));
        }
        return resource;
    }

    /**
     * Never returns null, even for a category other than 0 or 1; those categories get an empty
     * Resource.
     */
    private Resource buildSubjectResource(Attachment attachment) {
        AttSubject attSubject = attachment.getAtt_subject();
        Resource resource = new Resource();
        // Category 0 uses the subject's own unified category id, its aid as key and its settings
        // as content.
        if (attSubject.getCategory() == 0) {

            resource.setCataid(attSubject.getUnifiedCateID());
            resource.setKey(attSubject.getAid());
            resource.setContent(NBSGsonInstrumentation.toJson(GsonProvider.getGson(), attSubject.getSettings()));
        } else if (attSubject.getCategory() == 1) { // 章节
            // The transfer key is split on underscores: "abc_123" gives two pieces and turns into
            // a web resource, while "abc" or "abc_" gives one piece and falls back below.
            String[] transferKeyArr = null;
            if (attSubject != null && !StringUtil.isEmpty(attSubject.getTransferKey())) {
                transferKeyArr = attSubject.getTransferKey().split("_");
            }
            if (transferKeyArr != null && transferKeyArr.length > 1) { // 转成网页
                ResWeb web = new ResWeb();
                web.setResLogo(attSubject.getChapterLogo());
                web.setResTitle(attSubject.getChapterTitle());
                web.setResUrl(attSubject.getChapterLink());
                SubjectSettings settings = attSubject.getSettings();
                if (settings != null) {
                    web.setSourceConfig(settings.getSourceConfig());
                }
                // The first piece of the transfer key becomes the web source, and the whole key
                // becomes its resUid.
                web.set_source_(transferKeyArr[0]);
                web.setResUid(attSubject.getTransferKey());
                web.setToolbarType(2);
                web.setSummary(attSubject.getChapterDescription());
                web.setImgs(attSubject.getImgs());

                // The key is the full transfer key, and the cataid is the web category rather than
                // the subject's own.
                resource.setKey(attSubject.getTransferKey());
                resource.setCataid("100000015");
                resource.setContent(NBSGsonInstrumentation.toJson(GsonProvider.getGson(), web));
            } else {                                    // 没有可用的transferKey

                resource.setCataid(attSubject.getUnifiedCateID());
                resource.setKey(attSubject.getAid());
                resource.setContent(NBSGsonInstrumentation.toJson(GsonProvider.getGson(), attSubject.getSettings()));
            }
        }
        return resource;
    }

    /**
     * Cuts a string to at most 80 characters, so a 120-character text gives its first 80; empty
     * input gives null, and the callers then fall back to an untitled label.
     */
    public static String truncateTitle(String title) {
        if (!StringUtil.isEmpty(title)) {
            if (title.length() > 80) {
                title = title.substring(0, 80);
            }
            return title;
        } else {
            return null;
        }
    }

    /**
     * Uses the same preconditions as buildResource and returns null when they fail. Any exception
     * while adding parts is logged, and null is returned.
     */
    public MultipartEntity buildMultipartEntity(Account account, SourceData sourceData, ForwardParams forwardParams) {
        // Checks the same preconditions as buildResource and returns null when they fail;
        // otherwise every branch adds the forwarding user's puid as cpuid once it adds any parts.
        List<Attachment> attachmentList = forwardParams.getAttachmentList();
        if (attachmentList != null &&
                attachmentList.size() == 1 &&
                sourceData != null &&
                forwardParams.getForwardMode() != 2) {
            // The entity is created before the branches, so an attachment type with no branch
            // gives an entity with no parts rather than null.
            Attachment attachment = attachmentList.get(0);
            int attType = attachment.getAttachmentType();
            MultipartEntity multipartEntity = new MultipartEntity();
            try {
                // The subject branch builds the same Resource as buildSubjectResource inline and
                // sends it as the attachment part.
                if (attType == 3 || attType == 4 || attType == 5 || attType == 6) {
                    AttSubject attSubject = attachment.getAtt_subject();
                    Resource resource = new Resource();
                    if (attSubject.getCategory() == 0) {
                        resource.setCataid(attSubject.getUnifiedCateID());
                        resource.setKey(attSubject.getAid());
                        resource.setContent(NBSGsonInstrumentation.toJson(GsonProvider.getGson(), attSubject.getSettings()));

                        // Type 3 sends the fixed subject code as its type; types 4 to 6 send the
                        // subject's unified category id.
                        if (attType == 3) {
                            multipartEntity.addPart(KEY_TYPE, new StringBody(TYPE_SUBJECT, Charset.forName("UTF-8")));
                        } else {
                            multipartEntity.addPart(KEY_TYPE, new StringBody(attSubject.getUnifiedCateID(), Charset.forName("UTF-8")));
                        }
                        multipartEntity.addPart(KEY_RELATION_ID, new StringBody(attSubject.getAid(), Charset.forName("UTF-8")));
                        multipartEntity.addPart(KEY_TITLE, new StringBody(attSubject.getSubjectTitle(), Charset.forName("UTF-8")));
                        multipartEntity.addPart(KEY_CONTENT_txt, new StringBody(attSubject.getSubjectDescription(), Charset.forName("UTF-8")));
                    } else if (attSubject.getCategory() == 1) { // 章节
                        // The same transfer-key split as buildSubjectResource decides the relation
                        // id: the whole transfer key when it has two or more pieces, the aid
                        // otherwise.
                        String[] transferKeyArr = null;
                        if (attSubject != null && !StringUtil.isEmpty(attSubject.getTransferKey())) {
                            transferKeyArr = attSubject.getTransferKey().split("_");
                        }
                        if (transferKeyArr != null && transferKeyArr.length > 1) { // 转成网页
                            ResWeb web = new ResWeb();
                            web.setResLogo(attSubject.getChapterLogo());
                            web.setResTitle(attSubject.getChapterTitle());
                            web.setResUrl(attSubject.getChapterLink());
                            SubjectSettings settings = attSubject.getSettings();
                            if (settings != null) {
                                web.setSourceConfig(settings.getSourceConfig());
                            }
                            web.set_source_(transferKeyArr[0]);
                            web.setResUid(attSubject.getTransferKey());
                            web.setToolbarType(2);
                            web.setSummary(attSubject.getChapterDescription());
                            web.setImgs(attSubject.getImgs());

                            resource.setKey(attSubject.getTransferKey());
                            resource.setCataid("100000015");
                            resource.setContent(NBSGsonInstrumentation.toJson(GsonProvider.getGson(), web));

                            multipartEntity.addPart(KEY_RELATION_ID,
                                    new StringBody(attSubject.getTransferKey(), Charset.forName("UTF-8")));
                        } else {
                            resource.setCataid(attSubject.getUnifiedCateID());
                            resource.setKey(attSubject.getAid());
                            resource.setContent(NBSGsonInstrumentation.toJson(GsonProvider.getGson(), attSubject.getSettings()));

                            multipartEntity.addPart(KEY_RELATION_ID,
                                    new StringBody(attSubject.getAid(), Charset.forName("UTF-8")));
                        }

                        // The type part is the unified category id even when the attachment
                        // resource above was turned into the web category.
                        multipartEntity.addPart(KEY_TYPE, new StringBody(attSubject.getUnifiedCateID(), Charset.forName("UTF-8")));
                        multipartEntity.addPart(KEY_TITLE, new StringBody(attSubject.getChapterTitle(), Charset.forName("UTF-8")));
                        multipartEntity.addPart(KEY_CONTENT_txt, new StringBody(attSubject.getChapterDescription(), Charset.forName("UTF-8")));
                    }
                    // The author fields are read from the settings' other config for every
                    // category, and default to 0 and "0" when that config is empty.
                    String otherConfig = attSubject.getSettings().getOtherConfig();
                    int authorPuid = 0;
                    String authorName = "0";
                    if (!StringUtil.isEmpty(otherConfig)) {
                        // Parse errors here propagate to the outer catch, so no entity is
                        // returned.
                        JSONObject json = NBSJSONObjectInstrumentation.init(otherConfig);
                        // optInt gives 0 for a missing author puid, and a missing or empty author
                        // name is reset to "0".
                        authorPuid = json.optInt("authorPuid");
                        authorName = json.optString("author");
                        if (StringUtil.isEmpty(authorName)) {
                            authorName = "0";
                        }
                    }

                    // The author goes into puid and uname, while cpuid holds the account that is
                    // forwarding.
                    multipartEntity.addPart(KEY_PUID, new StringBody("" + authorPuid, Charset.forName("UTF-8")));
                    multipartEntity.addPart(KEY_UNAME, new StringBody(authorName, Charset.forName("UTF-8")));
                    multipartEntity.addPart(KEY_CPUID, new StringBody(account.getPuid(), Charset.forName("UTF-8")));
                    // The attachment part is the whole Resource serialized to JSON, with its
                    // content already a JSON string inside it.
                    multipartEntity.addPart(KEY_ATTACHMENT, new StringBody(NBSGsonInstrumentation.toJson(GsonProvider.getGson(), resource), Charset.forName("UTF-8")));
                } else if (attType == 1) {
                    AttTopic attTopic = attachment.getAtt_topic();
                    if (attTopic != null) {
                        // A topic is sent by reference only: type, id, cpuid and an empty puid,
                        // with no attachment part.
                        multipartEntity.addPart(KEY_TYPE, new StringBody(TYPE_TOPIC, Charset.forName("UTF-8")));
                        multipartEntity.addPart(KEY_RELATION_ID, new StringBody("" + attTopic.getId(), Charset.forName("UTF-8")));
                        multipartEntity.addPart(KEY_CPUID, new StringBody(account.getPuid(), Charset.forName("UTF-8")));
                        multipartEntity.addPart(KEY_PUID, new StringBody("", Charset.forName("UTF-8")));
                    }
                } else if (attType == 2) {
                    AttNote attNote = attachment.getAtt_note();
                    if (attNote != null) {
                        // A note is sent as its type, its cid and cpuid, with no attachment part.
                        multipartEntity.addPart(KEY_TYPE, new StringBody(TYPE_NOTE, Charset.forName("UTF-8")));
                        multipartEntity.addPart(KEY_RELATION_ID, new StringBody(attNote.getCid(), Charset.forName("UTF-8")));
                        multipartEntity.addPart(KEY_CPUID, new StringBody(account.getPuid(), Charset.forName("UTF-8")));
                    }
                } else if (attType == 25) {
                    // Web pages follow the same two sources as buildWebResource and also read the
                    // author from the page's source config.
                    String cataid = null;
                    String author = "0";
                    Resource resource = null;
                    ResWeb web = null;
                    if (sourceData != null && !StringUtil.isEmpty(sourceData.getResWebJson())) {
                        try {
                            JSONObject json = NBSJSONObjectInstrumentation.init(sourceData.getResWebJson());
                            cataid = json.optString("cataid");
                            // A cataid other than the web category ends the whole method with
                            // null, not with an empty entity.
                            if (!StringUtil.isEqual(cataid, "100000015")) {
                                return null;
                            }
                            resource = new Resource();
                            JSONObject content = json.optJSONObject("content");
                            if (content != null) {
                                web = ResWeb.parse(NBSJSONObjectInstrumentation.toString(content));
                                resource.setCataid(cataid);
                                resource.setKey(web.getResUid());
                                resource.setContent(NBSJSONObjectInstrumentation.toString(content));

                                // The author comes only from the stored JSON path; the fallback
                                // path leaves it as "0".
                                if (web.getSourceConfig() != null) {
                                    author = web.getSourceConfig().getAuthor();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        web = new ResWeb();
                        AttWebPage webPage = attachment.getAtt_web();
                        if (webPage != null && !StringUtil.isEmpty(webPage.getUrl())) {
                            web.setResTitle(webPage.getTitle());
                            web.setResUrl(webPage.getUrl());
                            // Unlike buildWebResource, the toolbar type is taken from the page
                            // instead of being fixed at 2.
                            web.setToolbarType(webPage.getToolbarType());
                        }
                        String url = web.getResUrl();
                        if (url == null) {
                            // Without a page address there is nothing to forward.
                            return null;
                        }
                        resource = new Resource();
                        resource.setCataid("100000015");

                        if (url.lastIndexOf("/") == url.length() - 1) {
                            url = url.substring(0, url.length() - 1);
                            resource.setKey(KeyUtil.generate(url));
                        } else {
                            resource.setKey(KeyUtil.generate(url));
                        }
                        resource.setContent(NBSGsonInstrumentation.toJson(GsonProvider.getGson(), web));

                        // A title part is added only on the fallback path and only when the page
                        // has a title.
                        if (!StringUtil.isEmpty(web.getResTitle())) {
                            multipartEntity.addPart(KEY_TITLE, new StringBody(web.getResTitle(), Charset.forName("UTF-8")));
                        }
                    }

                    // When the JSON path failed before a resource was made, no parts are added and
                    // an empty entity is returned.
                    if (resource != null) {
                        multipartEntity.addPart(KEY_TYPE, new StringBody("100000015", Charset.forName("UTF-8")));
                        // The relation id is the resource key, which is the resUid from the JSON
                        // or the key made from the URL.
                        multipartEntity.addPart(KEY_RELATION_ID, new StringBody(resource.getKey()));
                        multipartEntity.addPart(KEY_ATTACHMENT, new StringBody(NBSGsonInstrumentation.toJson(GsonProvider.getGson(), resource), Charset.forName("UTF-8")));

                        multipartEntity.addPart(KEY_CPUID, new StringBody(account.getPuid()));
                        // For web pages the author puid is always sent as "0", and an empty author
                        // name is sent as "0".
                        multipartEntity.addPart(KEY_PUID, new StringBody("0", Charset.forName("UTF-8")));
                        multipartEntity.addPart(KEY_UNAME, new StringBody(StringUtil.isEmpty(author) ? "0" : author, Charset.forName("UTF-8")));
                    }
                } else if (attType == 7) {
                    AttGroupInfo groupInfo = attachment.getAtt_group();
                    if (groupInfo != null) {
                        // A group is sent as its type code, its group id and cpuid.
                        multipartEntity.addPart(KEY_TYPE, new StringBody(TYPE_GROUP, Charset.forName("UTF-8")));
                        multipartEntity.addPart(KEY_RELATION_ID, new StringBody(groupInfo.getGroupId(), Charset.forName("UTF-8")));
                        multipartEntity.addPart(KEY_CPUID, new StringBody(account.getPuid(), Charset.forName("UTF-8")));
                    }
                } else if (attType == 15) {
                    AttChatCourse chatCourse = attachment.getAtt_chat_course();
                    Resource resource = null;
                    // Only live chat courses, type 4, add parts; other course types leave the
                    // entity empty.
                    if (chatCourse.getType() == 4) {
                        // 直播
                        resource = new Resource();
                        // The stream name is both the resource key and the relation id.
                        String key = (String) chatCourse.getDescription().get("streamName");
                        resource.setKey(key);
                        resource.setCataid("100000022");
                        resource.setContent(NBSGsonInstrumentation.toJson(GsonProvider.getGson(), chatCourse));
                        multipartEntity.addPart(KEY_TYPE, new StringBody("100000022", Charset.forName("UTF-8")));
                        multipartEntity.addPart(KEY_RELATION_ID, new StringBody(key, Charset.forName("UTF-8")));
                        multipartEntity.addPart(KEY_TITLE, new StringBody(chatCourse.getTitle(), Charset.forName("UTF-8")));
                        multipartEntity.addPart(KEY_ATTACHMENT, new StringBody(NBSGsonInstrumentation.toJson(GsonProvider.getGson(), resource), Charset.forName("UTF-8")));
                        multipartEntity.addPart(KEY_CPUID, new StringBody(account.getPuid(), Charset.forName("UTF-8")));
                    }
                } else if (attType == 18) {
                    // A cloud-disk file is sent with the type taken from the resource that
                    // buildCloudDiskResource makes and the file's object id as the relation id.
                    CloudDiskFile1 diskFile1 = sourceData.getCloudDiskFile();
                    if (diskFile1 != null) {
                        Resource resource = buildCloudDiskResource(diskFile1, sourceData.getUser());
                        multipartEntity.addPart(KEY_TYPE, new StringBody(resource.getCataid(), Charset.forName("UTF-8")));
                        multipartEntity.addPart(KEY_TITLE, new StringBody(diskFile1.getName(), Charset.forName("UTF-8")));
                        multipartEntity.addPart(KEY_RELATION_ID, new StringBody(diskFile1.getObjectId(), Charset.forName("UTF-8")));
                        multipartEntity.addPart(KEY_ATTACHMENT, new StringBody(NBSGsonInstrumentation.toJson(GsonProvider.getGson(), resource), Charset.forName("UTF-8")));

                        multipartEntity.addPart(KEY_CPUID, new StringBody(account.getPuid()));
                    }
                } else if (attType == 11) {
                    // The source data's Resource is sent as it is, with its cataid as the type and
                    // its key as the relation id.
                    Resource resource = sourceData.getResource();
                    multipartEntity.addPart(KEY_TYPE, new StringBody(resource.getCataid(), Charset.forName("UTF-8")));
                    multipartEntity.addPart(KEY_RELATION_ID, new StringBody(resource.getKey(), Charset.forName("UTF-8")));
                    // The title is read from the FolderInfo inside the source resource, so the
                    // source's content must be folder content or the cast fails. The outer catch
                    // then logs it and returns null.
                    multipartEntity.addPart(KEY_TITLE, new StringBody(((FolderInfo) resource.getContents()).getFolderName(), Charset.forName("UTF-8")));
                    multipartEntity.addPart(KEY_ATTACHMENT, new StringBody(NBSGsonInstrumentation.toJson(GsonProvider.getGson(), resource), Charset.forName("UTF-8")));
                    multipartEntity.addPart(KEY_CPUID, new StringBody(account.getPuid(), Charset.forName("UTF-8")));
                } else if (attType == 27) {
                    // A reminder needs both the attachment and its bean; title and content parts
                    // are added only when they are non-empty.
                    AttRemind attRemind = attachment.getAtt_remind();
                    if (attRemind != null && attRemind.getRemindBean() != null) {
                        RemindBean remind = attRemind.getRemindBean();
                        multipartEntity.addPart(KEY_TYPE, new StringBody(TYPE_REMIND, Charset.forName("UTF-8")));
                        // The relation id is the numeric remind id turned into a string.
                        multipartEntity.addPart(KEY_RELATION_ID, new StringBody("" + attRemind.getRemindId(), Charset.forName("UTF-8")));
                        if (!StringUtil.isEmpty(remind.getTitle())) {
                            multipartEntity.addPart(KEY_TITLE, new StringBody(remind.getTitle(), Charset.forName("UTF-8")));
                        }
                        if (!StringUtil.isEmpty(remind.getContent())) {
                            multipartEntity.addPart(KEY_CONTENT_txt, new StringBody(remind.getContent(), Charset.forName("UTF-8")));
                        }
                        // Here the attachment part is the raw Attachment serialized to JSON, not a
                        // Resource.
                        multipartEntity.addPart(KEY_ATTACHMENT, new StringBody(NBSGsonInstrumentation.toJson(GsonProvider.getGson(), attachment), Charset.forName("UTF-8")));
                        multipartEntity.addPart(KEY_CPUID, new StringBody(account.getPuid(), Charset.forName("UTF-8")));
                    }
                } else if (attType == 37) {
                    // Type 37 sends the same parts as type 11, including the folder-name title
                    // read from the source resource.
                    Resource resource = sourceData.getResource();
                    multipartEntity.addPart(KEY_TYPE, new StringBody(resource.getCataid(), Charset.forName("UTF-8")));
                    multipartEntity.addPart(KEY_RELATION_ID, new StringBody(resource.getKey(), Charset.forName("UTF-8")));
                    multipartEntity.addPart(KEY_TITLE, new StringBody(((FolderInfo) resource.getContents()).getFolderName(), Charset.forName("UTF-8")));
                    multipartEntity.addPart(KEY_ATTACHMENT, new StringBody(NBSGsonInstrumentation.toJson(GsonProvider.getGson(), resource), Charset.forName("UTF-8")));
                    multipartEntity.addPart(KEY_CPUID, new StringBody(account.getPuid(), Charset.forName("UTF-8")));
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // The caller gets the entity with whatever parts the matched branch added, which is
            // none for unmatched types.
            return multipartEntity;
        } else {
            // Failed preconditions give null, the same as in buildResource.
            return null;
        }
    }
}
