/*
 * Fetches the lesson list of one course through the SDK's HttpManager, shows it as a
 * multiple-choice list, and starts a DownloadManager task for each checked lesson. The answer
 * arrives on another thread and is passed to the UI thread before the lessons field and the
 * adapter are filled. lessons keeps each row's JSON in adapter order, so a checked position
 * indexes straight into it. Downloads land in OFFLINE_DIR/courseId, the folder that
 * RkOffLineDownloadActivity reads.
 */
package com.elnoren.mobile.rklive;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;
import com.calvodor.sdkbase.http.HttpCallback;
import com.calvodor.sdkbase.http.HttpManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragmentActivity;
import com.elnoren.mobile.downloadcenter.download.DownloadManager;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.util.AppConstants;
import com.fanzhou.util.ToastUtil;

import org.apache.http.HttpHost;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The lessons of the classical course of the extra "courseId" ("share" is the share code of a
 * shared course), fetched through the SDK's request engine; the chosen ones download into the
 * offline folder of the course.
 */
public class RkSelectDownloadActivity extends BaseFragmentActivity {
    /**
     * Root of the offline lessons; each course gets a subfolder named by its id.
     */
    public static final File OFFLINE_DIR = new File(AppConstants.BASE_PATH, "rk");
    /**
     * Host and port of every lesson request; the path and query are added per request.
     */
    public static final HttpHost COURSE_HOST = new HttpHost("rk.elnoren.com", 80, "http");

    /**
     * JSON of each listed lesson, kept at the same index as its row in the list.
     */
    private final List<JSONObject> lessons = new ArrayList<>();
    private int courseId;
    private String share;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rk_download);
        // A missing courseId extra gives 0, which still goes into the request, the title and the
        // task ids.
        courseId = getIntent().getIntExtra("courseId", 0);
        share = getIntent().getStringExtra("share");
        setTitle(getString(R.string.rk_select_title, courseId));
        listView = findViewById(R.id.lv_lessons);
        listView.setEmptyView(findViewById(R.id.tv_empty));
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadChecked();
            }
        });
        loadLessons();
    }

    private void loadLessons() {
        String url = "/rk/course/lessons?courseId=" + courseId;
        try {
            // A null share is sent as an empty value, so the share parameter is always present;
            // UTF-8 is always supported, so the catch only satisfies the checked exception.
            url += "&share=" + URLEncoder.encode(share == null ? "" : share, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        Request request = new Request(1, COURSE_HOST, url);
        // The requester id carries the course, e.g. "rk_lessons_42" for course 42.
        request.requesterId = "rk_lessons_" + courseId;
        request.mHttpCallback = new HttpCallback() {
            @Override
            public void onThreadProgress(Progress progress) {
            }

            @Override
            public void onThreadResponse(final Result result) {
                // The callback runs off the main thread and showLessons touches views, so the work
                // is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLessons(result);
                    }
                });
            }
        };
        HttpManager.getInstance(this).execute(request);
    }

    private void showLessons(Result result) {
        // Any non-zero result code counts as a failure; the code is shown in the toast and the
        // list stays as it was.
        if (result.getResultCode() != 0) {
            ToastUtil.showToast(this, getString(R.string.rk_load_failed, result.getResultCode()));
            return;
        }
        JSONArray array = result.values.optJSONArray("lessons");
        List<String> names = new ArrayList<>();
        // A missing "lessons" array leaves the list empty, so the empty view shows.
        for (int i = 0; array != null && i < array.length(); i++) {
            lessons.add(array.optJSONObject(i));
            names.add(array.optJSONObject(i).optString("name"));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
    }

    private void downloadChecked() {
        // These are adapter positions, which match the indexes in lessons.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        int count = 0;
        for (int i = 0; checked != null && i < lessons.size(); i++) {
            if (checked.get(i)) {
                JSONObject lesson = lessons.get(i);
                DownloadTask task = new DownloadTask();
                // The task id joins course and lesson id, e.g. course 42 and lesson 7 give
                // "rk_42_7".
                task.setId("rk_" + courseId + "_" + lesson.optInt("id"));
                task.setUrl(lesson.optString("url"));
                task.setFilePath(new File(OFFLINE_DIR, String.valueOf(courseId)).getPath());
                // getName keeps only the last path segment of the lesson name, so "unit/intro" is
                // saved as "intro.mp4" directly inside the course folder.
                task.setFileName(new File(lesson.optString("name")).getName() + ".mp4");
                DownloadManager.getInstance(this).start(task);
                count++;
            }
        }
        // The toast appears only when at least one task was started.
        if (count > 0) {
            ToastUtil.showToast(this, getString(R.string.downloadres_addtodownloadcneter));
        }
    }
}
