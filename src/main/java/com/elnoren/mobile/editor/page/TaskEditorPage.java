/*
 * Edits the text of one task. It can fetch the saved content in the background and fill the
 * EditText on the main thread, and on save it posts the key and content as a form to the task
 * server. Both network calls run on their own threads and report back through a main-looper
 * Handler. A failed load leaves the field as it was, and a failed save shows a toast and keeps the
 * page open.
 */
package com.elnoren.mobile.editor.page;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragmentActivity;
import com.elnoren.network.HttpClientFactory;
import com.fanzhou.common.GsonProvider;
import com.fanzhou.util.ToastUtil;
import com.fanzhou.util.UserAgentHolder;
import com.google.gson.JsonObject;

import java.net.URLEncoder;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Edits the class-group task of the extra "key": with "needLoad" 1 its saved text is loaded
 * first; "保存" stores the text on the task server and closes the page.
 */
public class TaskEditorPage extends BaseFragmentActivity {
    /**
     * The base address: load appends get?key= and save appends save.
     */
    public static final String TASK_URL = "https://task.elnoren.com/task/";

    /**
     * Bound to the main looper so that worker threads can update views and finish the activity
     * through it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private EditText contentView;
    private String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_editor);
        // Null if the extra is missing; load and save then throw inside their try blocks and only
        // print the error.
        key = getIntent().getStringExtra("key");
        contentView = findViewById(R.id.et_content);
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(contentView.getText().toString());
            }
        });
        // Only the exact value 1 triggers a load; with the default of 0, nothing is fetched.
        if (getIntent().getIntExtra("needLoad", 0) == 1) {
            load();
        }
    }

    private void load() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The key is URL-encoded in UTF-8, so characters such as & or spaces cannot
                    // break the query.
                    final String body = UserAgentHolder.getString(TASK_URL + "get?key=" + URLEncoder.encode(key, "UTF-8"));
                    final JsonObject task = GsonProvider.getGson().fromJson(body, JsonObject.class);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A reply without a content field, or one that parses to null, leaves
                            // the text unchanged.
                            if (task != null && task.has("content")) {
                                contentView.setText(task.get("content").getAsString());
                            }
                        }
                    });
                } catch (Exception e) {
                    // Network and parse errors are only printed, and the user sees nothing.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void save(final String content) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved = false;
                // try-with-resources closes the response, and saved becomes true only for a 2xx
                // status.
                try (Response response = HttpClientFactory.createDefaultClient().build().newCall(new Request.Builder()
                        .url(TASK_URL + "save")
                        .post(new FormBody.Builder().add("key", key).add("content", content).build())
                        .build()).execute()) {
                    saved = response.isSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied into a final local because the inner Runnable cannot read saved, which is
                // reassigned.
                final boolean ok = saved;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(TaskEditorPage.this, getString(ok ? R.string.task_saved : R.string.task_save_failed));
                        // RESULT_OK is set and the page closed only on success; otherwise the user
                        // can edit and save again.
                        if (ok) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }
                });
            }
        }).start();
    }
}
