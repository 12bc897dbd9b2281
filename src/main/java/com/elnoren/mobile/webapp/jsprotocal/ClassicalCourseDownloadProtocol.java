/*
 * Handles CLIENT_DOWNLOAD_CLASSICAL_COURSE. Type 0 opens RkSelectDownloadActivity for the given
 * courseId and share string, and type 1 opens RkOffLineDownloadActivity. Any other type, including
 * none, does nothing.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.mobile.rklive.RkOffLineDownloadActivity;
import com.elnoren.mobile.rklive.RkSelectDownloadActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(name = "CLIENT_DOWNLOAD_CLASSICAL_COURSE")
public class ClassicalCourseDownloadProtocol extends BaseJsProtocol {
    /**
     * The activity passed at construction; every intent here is built from it and started on it.
     */
    private Activity hostActivity;
    public ClassicalCourseDownloadProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.hostActivity = activity;
    }

    @Override
    public void handle(String json) {
        if (TextUtils.isEmpty(json)) return;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing courseId reads as 0, and the selection screen is still launched with it.
            int courseId = jsonObject.optInt("courseId");
            int type = jsonObject.optInt("type");
            String share = "";
            // share stays "" when absent; when present, getString returns it in string form.
            if(jsonObject.has("share")){
               share = jsonObject.getString("share");
            }
            if(type == 0){
                Intent intent = new Intent(hostActivity, RkSelectDownloadActivity.class);
                intent.putExtra("courseId",courseId);
                intent.putExtra("share",share);
                hostActivity.startActivity(intent);
            }else if(type == 1){
                Intent intent = new Intent(hostActivity, RkOffLineDownloadActivity.class);
                hostActivity.startActivity(intent);
            }
        } catch (JSONException e) {
            Log.e("rk",Log.getStackTraceString(e));
        }

    }
}
