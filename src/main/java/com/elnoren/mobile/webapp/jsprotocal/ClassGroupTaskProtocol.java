/*
 * Opens TaskEditorPage through PageLauncher, passing the page's "key" string and "needLoad" int,
 * which default to "" and 0 when absent. Empty json is ignored, and parse errors are only printed.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.app.PageLauncher;
import com.elnoren.mobile.editor.page.TaskEditorPage;
import com.elnoren.mobile.webapp.JsProtocol;
import com.fanzhou.ui.WebClient;
import com.fanzhou.util.StringUtil;

import org.json.JSONObject;

@JsProtocol(name = "CLIENT_CLASS_GROUP_TASK")
public class ClassGroupTaskProtocol extends BaseJsProtocol {
    public ClassGroupTaskProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        if (StringUtil.isEmpty(json)) return;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String key = jsonObject.optString("key");
            int needLoad = jsonObject.optInt("needLoad");
            Activity activity = getActivity();
            Intent intent = new Intent(activity, TaskEditorPage.class);
            Bundle bundle = new Bundle();
            bundle.putString("key", key);
            bundle.putInt("needLoad",needLoad);
            intent.putExtras(bundle);
            // getActivity() is called again here, not the local activity variable used to build
            // the intent.
            PageLauncher.start(getActivity(), intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
