/*
 * Builds a plain form of two text fields and an OK button, and on OK returns a map-location
 * Attachment under attachmentList. The attachment is made by writing a JSON object holding the
 * attachment type and an att_map_location object, then parsing it with
 * Attachment.getAttachmentFromJson, so it has the same shape as one received as JSON.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Attachment;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

/**
 * 发送位置：填地点名称与地址，交回位置附件（"attachmentList"，类型 33）。
 */
public class MyLocationMapActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText title = new EditText(this);
        title.setHint("地点");
        final EditText address = new EditText(this);
        address.setHint("地址");
        Button ok = new Button(this);
        ok.setText(R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JsonObject location = new JsonObject();
                // Each press makes a new random id, so sending the same place twice gives two
                // distinct locations.
                location.addProperty("id", UUID.randomUUID().toString());
                // The place name and address are taken exactly as typed, with no check on their
                // content.
                location.addProperty("title", title.getText().toString());
                location.addProperty("address", address.getText().toString());
                JsonObject json = new JsonObject();
                json.addProperty("attachmentType", Attachment.TYPE_MAP_LOCATION);
                json.add("att_map_location", location);
                Attachment attachment = Attachment.getAttachmentFromJson(json.toString());
                // Wrapped in a one-element list because the result key holds a list of
                // attachments; finish follows so the caller receives RESULT_OK with it.
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("attachmentList",
                        new ArrayList<>(Collections.singletonList(attachment))));
                finish();
            }
        });
        root.addView(title);
        root.addView(address);
        root.addView(ok);
        setContentView(root);
    }
}
