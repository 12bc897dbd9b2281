/*
 * Turns one message from the page into the hosting activity's result. The JSON is parsed, its
 * optional attachment list and value are copied into an Intent, and the activity returns RESULT_OK
 * and finishes.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.webapp.JsProtocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A picker page's choice (question, live, grade, cloud files): the page posts
 * {"attachmentList": [attachments]} and/or {"value": ...}; the screen holding the page returns
 * them as its result (extras "attachmentList", "value") and closes.
 */
@JsProtocol(name = "CLIENT_SELECT_RESULT")
public class SelectResultProtocol extends BaseJsProtocol {
    public SelectResultProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String json) {
        try {
            JSONObject choice = new JSONObject(json);
            Intent data = new Intent();
            if (choice.has("attachmentList")) {
                // getString on an array gives back its JSON text, which
                // Attachment.getAttachmentsFromJson parses a second time.
                data.putParcelableArrayListExtra("attachmentList", Attachment.getAttachmentsFromJson(choice.getString("attachmentList")));
            }
            if (choice.has("value")) {
                data.putExtra("value", choice.getString("value"));
            }
            // RESULT_OK is set even when neither key is present, which gives the caller an empty
            // Intent.
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
