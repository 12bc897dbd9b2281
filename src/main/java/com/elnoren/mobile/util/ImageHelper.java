/*
 * Uploads note images on a shared thread pool and reports back on the main thread. uploadAll goes
 * through the images in order, uploads through ImageUploader only those without a server URL, and
 * returns every URL in the same order. The NoteImage objects are changed in place: each new URL is
 * set on its image and also saved through NoteImageDao when the image has a code. getCachedPath
 * picks the compressed copy of a local image when one exists.
 */
package com.elnoren.mobile.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.media.MediaFileUtils;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.dao.NoteImageDao;
import com.fanzhou.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 笔记图片的上传与本地缓存。
 */
public class ImageHelper {
    public interface UploadCallback {
        void onSuccess(List<String> urls);

        void onFailure(String message);
    }

    /**
     * 在后台依次上传各图片的本地文件，给每张图记上服务器链接（有编码的存库），完成后在主线程回调。
     */
    public static void uploadAll(final Context context, final List<NoteImage> images, final UploadCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List<String> urls = new ArrayList<>();
                try {
                    for (NoteImage image : images) {
                        // Images that already have a URL are kept as they are, so a second run
                        // after a failure uploads only the rest.
                        if (StringUtil.isEmpty(image.getImgUrl())) {
                            List<String> uploaded = ImageUploader.upload(ImageUploader.fileEntity(new File(image.getLocalPath())));
                            // Only the first URL of the reply is used, since one file is sent per
                            // upload.
                            image.setImgUrl(uploaded.get(0));
                            // Images without a code get the URL in memory only.
                            if (!StringUtil.isEmpty(image.getCode())) {
                                NoteImageDao.getInstance(context).update(image);
                            }
                        }
                        urls.add(image.getImgUrl());
                    }
                } catch (final IOException | RuntimeException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e.getMessage());
                        }
                    });
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(urls);
                    }
                });
            }
        });
    }

    /**
     * 本地图片可用的路径：压缩过的副本，没有时是原文件。
     */
    public static String getCachedPath(String localPath) {
        // A null result means there is no compressed copy, and the original path is used.
        String path = MediaFileUtils.getCompressedPath(localPath);
        return path != null ? path : localPath;
    }
}
