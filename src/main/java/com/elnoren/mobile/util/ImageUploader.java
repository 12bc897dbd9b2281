/*
 * Posts a file as a multipart form with a single part named "file" and reads a reply of the form
 * {"result":1,"urls":[...]}. Any other result, a missing urls array or unreadable JSON becomes an
 * IOException, so callers handle a single exception type. The call blocks inside HttpEntityPoster.
 */
package com.elnoren.mobile.util;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片上传到图片服务器（{@link #UPLOAD_URL}），回答 {"result":1,"urls":[...]}。
 */
public class ImageUploader {
    public static final String UPLOAD_URL = "http://p.img.example/upload";

    public interface OnUploadListener {
        void onSuccess(List<String> urls);

        void onFailure(String err);
    }

    /**
     * 上传一个文件，返回服务器给的链接；失败时抛出 IOException。
     */
    public static List<String> upload(HttpEntity fileEntity) throws IOException {
        String raw = HttpEntityPoster.post(UPLOAD_URL, fileEntity);
        try {
            JSONObject json = new JSONObject(raw);
            // Any result other than 1 throws, with the server's msg as the message.
            if (json.optInt("result") != 1) {
                throw new IOException(json.optString("msg"));
            }
            JSONArray array = json.getJSONArray("urls");
            List<String> urls = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                urls.add(array.getString(i));
            }
            return urls;
        } catch (JSONException e) {
            // JSON errors are wrapped so that upload only ever throws IOException.
            throw new IOException(e);
        }
    }

    public static HttpEntity fileEntity(File file) {
        MultipartEntity entity = new MultipartEntity();
        entity.addPart("file", new FileBody(file));
        return entity;
    }
}
