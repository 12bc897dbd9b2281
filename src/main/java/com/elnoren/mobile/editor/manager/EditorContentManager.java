/*
 * Prepares the HTML that the editor web view shows and saves, and queues uploads for the voice and
 * video attachments the editor data lists. On load, resolveContentImages points remote img sources
 * at local copies tracked as NoteImage rows, creating rows and starting Glide downloads for images
 * not yet on disk. Before saving, prepareHtmlImages does the reverse: it uploads local images
 * through ImageHelper and writes their remote URLs back into the nodes. Both parse with Jsoup,
 * look up rows through findImage and return the body HTML with newlines turned into spaces.
 * updateAttachmentInContent matches attachment nodes by their cid attribute.
 */
package com.elnoren.mobile.editor.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.chat.manager.UploadListener;
import com.elnoren.mobile.chat.manager.VideoUploadManager;
import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.editor.dao.EditorDataDao;
import com.elnoren.mobile.editor.event.NoteImageEvent;
import com.elnoren.mobile.util.FileUtils;
import com.elnoren.mobile.util.ImageHelper;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.UploadAttachment;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.dao.NoteImageDao;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.reader.util.TextUtil;
import com.fanzhou.cache.CacheUtil;
import com.fanzhou.common.GsonProvider;
import com.fanzhou.util.StringUtil;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 处理html editor web界面展示使用的html数据
 */
@NBSInstrumented
public class EditorContentManager extends BaseManager {
    /**
     * Main-thread handler. Upload managers and Glide downloads are only started through it, so
     * they run on the main thread whatever thread calls in.
     */
    private Handler mainHandler;
    private static EditorContentManager instance;
    /**
     * Shared pool used to copy downloaded image files away from the main thread.
     */
    private static Executor executor = ThreadPools.getExecutor();

    protected EditorContentManager(Context context) {
        super(context);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static EditorContentManager getInstance(Context context) {
        if(instance == null) {
            instance = new EditorContentManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 查找附件上传任务，并加入上传队列
     * @param contentId  要上传的条目id
     * @return 如果有上传任务返回true，没有上传任务返回false
     */
    public boolean queueAttachmentUploads(EditorData editorData, String contentId, UploadListener listener) {
        // Returns true if at least one voice or video attachment was queued. The uploads
        // themselves start later, when the posted runnables run on the main thread.
        if(editorData == null) {
            return false;
        }
        boolean ret = false;
        List<Attachment> attachments = editorData.getAttachmentList();
        if(attachments != null && !attachments.isEmpty()) {
            for(Attachment attachment : attachments) {
                // Type 26 attachments are handled through their voice data and type 29 through
                // their video data. Other types are left untouched.
                if(attachment.getAttachmentType() == 26) {
                    // Queues only when no objectId2 is recorded yet and a local path exists.
                    // Otherwise the local path is cleared on the attachment in place, which also
                    // changes the entries in editorData's list.
                    if(TextUtils.isEmpty(attachment.getAtt_voice().getObjectId2())
                            && !TextUtils.isEmpty(attachment.getAtt_voice().getLocal_Path())) {
                        UploadAttachment uploadAttachment = new UploadAttachment();
                        uploadAttachment.setAttachment(attachment);
                        uploadAttachment.setIsUploaded(0);
                        uploadAttachment.setId(contentId);
                        uploadAttachment.setFrom(Constants.VOICE_FROM);
                        uploadAttachment.setAttachmentType(26);

                        // addListener is called once per queued attachment, so several queued
                        // attachments register the same listener several times.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                VoiceUploadManager.getInstance(context).addListener(listener);
                                VoiceUploadManager.getInstance(context).upload(uploadAttachment);
                            }
                        });
                        ret = true;
                    } else {
                        attachment.getAtt_voice().setLocal_Path(null);
                    }
                }
                else if(attachment.getAttachmentType() == 29) {
                    if(TextUtils.isEmpty(attachment.getAtt_video().getObjectId2()) && !TextUtils.isEmpty(attachment.getAtt_video().getFile_path())) {
                        UploadAttachment uploadAttachment = new UploadAttachment();
                        uploadAttachment.setAttachment(attachment);
                        uploadAttachment.setIsUploaded(0);
                        uploadAttachment.setId(contentId);
                        uploadAttachment.setFrom(Constants.VIDEO_FROM);
                        uploadAttachment.setAttachmentType(29);
                        mainHandler.post(new Runnable() {
                            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                            @Override
                            public void run() {
                                VideoUploadManager.getInstance(context).addListener(listener);
                                VideoUploadManager.getInstance(context).enqueue(uploadAttachment);
                            }
                        });
                        ret = true;
                    } else {
                        attachment.getAtt_video().setFile_path(null);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 更新editor content中附件对应的节点，并更新附件列表
     * @param attachment 更新的附件
     */
    public EditorData updateAttachmentInContent(String contentId, Attachment attachment) {
        // Loads the saved entry by id and returns it with its HTML and attachment list updated.
        // The changed entry is not written back through EditorDataDao here, so the caller must
        // save it.
        EditorData editorData = EditorDataDao.getInstance(context).findById(contentId);
        if(editorData == null) {
            return null;
        }

        String content = editorData.getContent();
        if(StringUtil.isEmpty(content) || attachment == null) {
            return editorData;
        }

        String cid = attachment.getCid();
        Document doc = Jsoup.parseBodyFragment(content);
        Elements nodes = doc.getElementsByAttributeValue("cid", cid);
        if(nodes == null || nodes.isEmpty()) {
            return editorData;
        }

        // Clearing the local path before serialising keeps it out of both the JSON stored in the
        // node and the cached list. Video data takes precedence, so an attachment that has video
        // data never has its voice path cleared here.
        AttVideo video = attachment.getAtt_video();
        if(video != null) {
            video.setFile_path(null);
        } else {
            AttVoice voice = attachment.getAtt_voice();
            if(voice != null) {
                voice.setLocal_Path(null);
            }
        }

        // Every node with a matching cid gets its id set to the cid and its name set to the
        // attachment JSON. If serialising throws, the node keeps its old attributes.
        for(Element node : nodes) {
            String attachmentData = "";
            try {
                attachmentData = NBSGsonInstrumentation.toJson(GsonProvider.getGson(), attachment);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(!StringUtil.isEmpty(attachmentData)) {
                node.attr("id", attachment.getCid());
                node.attr("name", attachmentData);
            }
        }

        //更新content
        editorData.setContent(doc.body().html());

        //更新attachment缓存
        ArrayList<Attachment> attachments = editorData.getAttachmentList();
        // Replaces the first list entry with the same cid at the same index, which keeps the list
        // order. If none matches, the list is unchanged and the new attachment is not appended.
        for(int i = 0; i < attachments.size(); i ++) {
            if(StringUtil.isEqual(cid, attachments.get(i).getCid())) {
                attachments.remove(i);
                attachments.add(i, attachment);
                break;
            }
        }
        editorData.setAttachmentList(attachments);

        return editorData;
    }

    public interface ContentCallback {
        public void onSuccess(String processedContent);
        public void onFailure();
    }

    /**
     * 将html中的本地图片上传，并替换成网络链接
     * @param editorData 编辑器html内容
     * @param callback 回调
     */
    public void prepareHtmlImages(String editorData, final ContentCallback callback) {
        // With empty HTML or no callback the method returns without calling back at all, so
        // callers must not wait on the callback in that case.
        if(StringUtil.isEmpty(editorData) || callback == null) {
            return;
        }
        final Document doc = Jsoup.parseBodyFragment(editorData);
        Elements imgNodes = doc.select("img");
        // With no img nodes it succeeds at once with the re-serialised body.
        if(imgNodes == null || imgNodes.size() <= 0) {
            String retData = doc.body().html();
            if(!StringUtil.isEmpty(retData)) {
                if(retData.contains("\n")) {
                    retData = retData.replaceAll("\n", " ");
                }
            }

            callback.onSuccess(retData);
            return;
        }
        // imgs and images are parallel lists: the node at index i is rewritten from the upload
        // result stored in the NoteImage at index i.
        final Elements imgs = new Elements();
        final List<NoteImage> images = new ArrayList<>();
        for(Element imgNode : imgNodes) {
            String src = imgNode.attr("src");
            if(StringUtil.isEmpty(src)) {
                continue;
            }
            String objectId = imgNode.attr("objectid");
            // For a remote image that isAnanasUrl rejects, a row with a local path redirects src
            // to that path, so the image is handled below as a local file and uploaded. The node's
            // own src is only rewritten later.
            if(src.startsWith("http") && !isAnanasUrl(src)) {
                //图片为网络图片，且不是Ananas图片
                NoteImage image = findImage(objectId, src, null);
                if(image != null && !StringUtil.isNullOrEmpty(image.getLocalPath())) {
                    src = image.getLocalPath();
                }
            }
            if(src.startsWith("file") || src.startsWith("/")) {
                String path = Uri.parse(src).getPath();
                if(StringUtil.isNullOrEmpty(path)) {
                    continue;
                }

                File imgFile = new File(path);

                // A row found by objectid or path whose image URL already passes isAnanasUrl means
                // the image was uploaded before. The node takes that URL and the row's code, and
                // no upload is made.
                NoteImage image = findImage(objectId, null, path);
                if(image != null) {
                    String imgUrl = image.getImgUrl();
                    if(!StringUtil.isEmpty(imgUrl) && isAnanasUrl(imgUrl)) {
                        imgNode.attr("src", imgUrl);
                        if(!StringUtil.isNullOrEmpty(image.getCode())) {
                            imgNode.attr("objectid", image.getCode());
                        }
                        continue;
                    }
                }

                // A missing file is skipped, and its node keeps its local src in the output.
                if(!imgFile.isFile()) {
                    continue;
                }

                // New rows start with only the local path. The node's objectid, when present,
                // becomes the row's code for new and found rows alike.
                if(image == null) {
                    image = new NoteImage();
                    image.setLocalPath(imgFile.getAbsolutePath());
                }
                if(!StringUtil.isNullOrEmpty(objectId)) {
                    image.setCode(objectId);
                }
                imgs.add(imgNode);
                images.add(image);
            }
        }

        if(images.size() > 0) {
            // All images go up in one batch, and a failure of the whole batch reports onFailure.
            ImageHelper.uploadAll(context, images, new ImageHelper.UploadCallback() {
                @Override
                public void onSuccess(List<String> urls) {
                    // Each URL is read back from its NoteImage rather than from urls, so every
                    // image must carry its image URL after the upload. A single empty URL turns
                    // the whole result into onFailure, although the nodes that succeeded have
                    // already been rewritten in doc.
                    boolean uploadSuccess = true;
                    for(int i = 0; i < imgs.size(); i ++) {
                        Element imgNode = imgs.get(i);
                        String imgUrl = images.get(i).getImgUrl();
                        if(!StringUtil.isEmpty(imgUrl)) {
                            imgNode.attr("src", imgUrl);
                        } else {
                            uploadSuccess = false;
                        }
                    }
                    if(uploadSuccess) {
                        String retData = doc.body().html();
                        if(!StringUtil.isEmpty(retData) && retData.contains("\n")) {
                            retData = retData.replaceAll("\n", " ");
                        }

                        callback.onSuccess(retData);
                    } else {
                        callback.onFailure();
                    }
                }

                @Override
                public void onFailure(String message) {
                    callback.onFailure();
                }
            });
        } else {
            // Nothing needed uploading here, for example when every img was remote or was already
            // uploaded.
            String retData = doc.body().html();
            if(!StringUtil.isEmpty(retData) && retData.contains("\n")) {
                retData = retData.replaceAll("\n", " ");
            }
            callback.onSuccess(retData);
        }
    }

    /**
     * Returns null for a missing entry or empty content. Otherwise it resolves the entry's own
     * content, which also fills the entry's image list.
     */
    public String processContent(EditorData editorData) {
        if(editorData == null || StringUtil.isEmpty(editorData.getContent())) {
            return null;
        }
        return resolveContentImages(editorData, editorData.getContent());
    }

    /**
     * 获取要展示的html数据，主要处理图片问题
     * 已远程链接请求过的图片，已保存在磁盘上（还保存objectId、localPath等数据在本地数据库）
     * 解析远程链接时，优先使用本地磁盘上的图片
     */
    public String resolveContentImages(EditorData editorData, String editorDataStr) {
        // Only sources starting with http are touched. Each is recorded in imgList in document
        // order, whether or not a local copy ends up being used, and the list replaces the entry's
        // image list when editorData is given.
        if(StringUtil.isEmpty(editorDataStr)) {
            return null;
        }

        //处理图片问题，下载并缓存到本地
        Document doc = Jsoup.parseBodyFragment(editorDataStr);
        Elements imgNodes = doc.select("img");
        ArrayList<String> imgList = new ArrayList<>();
        if(imgNodes != null && imgNodes.size() > 0) {
            for(Element imgNode : imgNodes) {
                String src = imgNode.attr("src");
                if(StringUtil.isEmpty(src)) {
                    continue;
                }

                if(!src.startsWith("http")) {
                    continue;
                }
                //http链接的会进行处理缓存到文件目录，并存入数据库中
                imgList.add(src);
                String objectId = imgNode.attr("objectid");
                // When the row has a local path, ImageHelper.getCachedPath may return a different
                // one. In that case the row is updated and saved, so later lookups use the new
                // path.
                NoteImage image = findImage(objectId, src, null);

                NoteImage localImg = image;
                if(localImg != null) {
                    String imgPath = localImg.getLocalPath();
                    if(!StringUtil.isNullOrEmpty(imgPath)) {
                        String usePath = ImageHelper.getCachedPath(imgPath);
                        if(!StringUtil.isEmpty(usePath) && !StringUtil.isEqual(usePath, imgPath)) {
                            //更新本地路径
                            localImg.setLocalPath(usePath);
                            saveImage(localImg);
                        }

                        File localFile = new File(usePath);
                        if(localFile.isFile()) {
                            imgNode.attr("src", "file://" + localFile.getAbsolutePath());
                            //节点缺少objectid时补上
                            if(StringUtil.isNullOrEmpty(objectId) && !StringUtil.isNullOrEmpty(localImg.getCode())) {
                                // A node that lacked an objectid gets the row's code, and a
                                // NoteImageEvent announces the row.
                                objectId = localImg.getCode();
                                imgNode.attr("objectid", objectId);
                                EventBus.getDefault().post(new NoteImageEvent(localImg));
                            }
                            continue;
                        }
                    }
                }

                //生成存储图片的地址
                final String targetPath = CacheUtil.getImageCachePath(src);
                // With no usable local file, a row is created or reused, given a random UUID code
                // when it has none, and pointed at the cache path. The row is saved before the
                // download runs, so its path may not exist yet; the file check above keeps later
                // calls downloading until the file appears.
                if(image == null) {
                    image = new NoteImage();
                    image.setImgUrl(src);
                    image.setCode(objectId);
                }
                if(StringUtil.isNullOrEmpty(image.getCode())) {
                    image.setCode(UUID.randomUUID().toString());
                }
                image.setLocalPath(targetPath);
                final NoteImage finalTaskImage = image;
                //保存数据库
                NoteImageDao.getInstance(context).update(image);

                //节点缺少objectid时补上
                if(StringUtil.isNullOrEmpty(objectId)) {
                    // Same objectid back-fill as for cached images, using the code just assigned.
                    objectId = finalTaskImage.getCode();
                    imgNode.attr("objectid", objectId);
                    EventBus.getDefault().post(new NoteImageEvent(finalTaskImage));
                }

                //下载图片
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Glide loads TextUtil.buildImageUrl(src), while the row keeps the plain
                        // src as its URL. The node keeps its remote src on this pass.
                        Glide.with(context).downloadOnly()
                                .load(TextUtil.buildImageUrl(src))
                                .into(new SimpleTarget<File>() {
                                    @Override
                                    public void onResourceReady(final File resource, Transition<? super File> transition) {
                                        //保存图片至本地
                                        executor.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Glide delivers the file on the main thread, so
                                                // copying to targetPath is handed to the shared
                                                // executor.
                                                FileUtils.copy(resource, new File(targetPath));
                                            }
                                        });
                                    }
                                });
                    }
                });
            }
        }

        if(editorData != null) {
            editorData.setImgList(imgList);
        }
        // Newlines become spaces, so a body with paragraphs on separate lines comes back as one
        // line.
        String retData = doc.body().html();
        if(!StringUtil.isEmpty(retData) && retData.contains("\n")) {
            retData = retData.replaceAll("\n", " ");
        }
        return retData;
    }

    /**
     * 优先查找code，再查找图片链接，再查找本地路径
     */
    private NoteImage findImage(String objectId, String imgUrl, String imgPath) {
        // Lookup order is code, then image URL, then local path. Each later lookup runs only if
        // the earlier ones found nothing and its own key is non-empty, so passing null skips that
        // key.
        NoteImageDao dao = NoteImageDao.getInstance(context);
        NoteImage image = null;
        if(!StringUtil.isNullOrEmpty(objectId)) {
            image = dao.findByCode(objectId);
        }
        if(image == null && !StringUtil.isNullOrEmpty(imgUrl)) {
            image = dao.findByImageUrl(imgUrl);
        }
        if(image == null && !StringUtil.isNullOrEmpty(imgPath)) {
            image = dao.findByLocalPath(imgPath);
        }
        return image;
    }

    /**
     * Plain prefix test, so any other scheme or host does not match.
     */
    private boolean isAnanasUrl(String url) {
        return url.startsWith("http://p.img.example/");
    }

    /**
     * Assigns a random code if the row has none before saving, since rows are looked up by code
     * first.
     */
    private void saveImage(NoteImage image) {
        if(StringUtil.isNullOrEmpty(image.getCode())) {
            //兜底必须保证有code
            image.setCode(UUID.randomUUID().toString());
        }
        NoteImageDao.getInstance(context).update(image);
    }
}
