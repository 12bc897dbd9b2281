/*
 * Handles CLIENT_OUTPUT_CHAPTER by opening the resource selector in chapter mode with some chapter
 * ids excluded, then sends the chapters the user picks back to the page. handle registers
 * chapterSelectListener in ChapterSelectListenerHolder before starting the activity, so the
 * selector's callback reaches this instance. The listener combines the chosen chapters with fields
 * from the app-info JSON into one selectInfo reply.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.downloadspecial.bean.ChildrenBean;
import com.elnoren.mobile.resource.ChapterSelectListener;
import com.elnoren.mobile.resource.ChapterSelectListenerHolder;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.JsProtocol;
import com.fanzhou.common.GsonProvider;
import com.fanzhou.ui.WebClient;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 章节输出协议
 */

@JsProtocol(name = "CLIENT_OUTPUT_CHAPTER")
public class ChapterOutputProtocol extends BaseJsProtocol {

    public ChapterOutputProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }


    @Override
    public void handle(String json) {
        try {
            List<String> unableSelectedIds = new ArrayList<>();
            // The excluded chapter ids are the page's "cataidList" when it sends one, else this
            // fixed list.
            String unableList = "{\"cataidList\":[{\"cataid\":100000001},{\"cataid\":100000017}]}";
            // The page's own cataidList replaces the fixed list only when json is non-empty and
            // contains that key.
            if(json != null && !json.isEmpty() && NBSJSONObjectInstrumentation.init(json).has("cataidList")) {
                unableList = json;
            }
            JSONArray cataidList = NBSJSONObjectInstrumentation.init(unableList).getJSONArray("cataidList");
            for(int i = 0; i < cataidList.length(); i++){
                // optString turns a numeric cataid into its string form, and a missing one becomes
                // "".
                String cataid = cataidList.getJSONObject(i).optString("cataid");

                unableSelectedIds.add(cataid);
            }

            Intent intent = ResourceSelectorFragment.createIntent(activity, ResourceSelectorFragment.OPEN_MODE.SPECIAL_CHAPTER.ordinal(), false,
                    unableSelectedIds, null, 0, false);

            // The listener has to be in the holder before the selector starts, or its selection
            // has nowhere to go.
            ChapterSelectListenerHolder.getInstance().setListener(chapterSelectListener);
            activity.startActivity(intent);

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    private ChapterSelectListener chapterSelectListener = new ChapterSelectListener() {
        @Override
        public void onChapterSelected(List<ChildrenBean> list, String ztid, String appInfoJson) {
            // A null or empty selection sends nothing to the page.
            if (list == null || list.isEmpty()) {
                return;
            }

            //章节作用集合
            List<String> idList = new ArrayList<>();
            for(int i = 0; i < list.size(); i++){
                idList.add(list.get(i).getId()+"");
            }
            try {
                //章节id集合
                String knowledgeids = GsonProvider.getGson().toJson(idList);
                JSONObject appInfoObject = NBSJSONObjectInstrumentation.init(appInfoJson);
                JSONObject resJson = new JSONObject();
                JSONObject selectInfo = new JSONObject();
                selectInfo.put("knowledgeids",knowledgeids);
                selectInfo.put("ztid",ztid);
                // ztid is written under both "ztid" and "id".
                selectInfo.put("id",ztid);
                selectInfo.put("name",appInfoObject.optString("appname"));
                selectInfo.put("url",appInfoObject.optString("appurl"));
                selectInfo.put("logo",appInfoObject.optString("logopath"));
                JSONArray chapterList = new JSONArray();
                for(ChildrenBean childrenBean:list) {
                    JSONObject chapterItem = new JSONObject();
                    chapterItem.put("id",childrenBean.getId());
                    chapterItem.put("downUrl",childrenBean.getDownUrl());
                    chapterItem.put("name",childrenBean.getName());
                    chapterItem.put("chapterUrl",childrenBean.getChapterUrl());
                    chapterList.put(chapterItem);
                }

                selectInfo.put("chapterList",chapterList);
                // selectInfo is put in as a string, so the page receives it encoded a second time
                // inside resJson and has to parse it again.
                resJson.put("selectInfo",selectInfo.toString());
                sendToJs("CLIENT_OUTPUT_CHAPTER", resJson.toString());
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    };

}
