/*
 * Lists the names of the lesson files already saved for offline viewing. It gathers them from
 * every course folder under the offline folder of RkSelectDownloadActivity into one flat list,
 * which shows the empty view when nothing is found. It reuses the select screen's layout.
 */
package com.elnoren.mobile.rklive;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The classical-course lessons downloaded for offline viewing, course by course.
 */
public class RkOffLineDownloadActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rk_download);
        setTitle(R.string.rk_offline_title);
        // The shared layout carries a download button that only the select screen uses, so it is
        // hidden here.
        findViewById(R.id.btn_download).setVisibility(android.view.View.GONE);
        List<String> names = new ArrayList<>();
        File[] courses = RkSelectDownloadActivity.OFFLINE_DIR.listFiles();
        // listFiles returns null when the folder is missing or is not a directory, and the loop
        // guards turn that into an empty list; lesson files sit one level inside each course
        // folder.
        for (int i = 0; courses != null && i < courses.length; i++) {
            File[] lessons = courses[i].listFiles();
            for (int j = 0; lessons != null && j < lessons.length; j++) {
                names.add(lessons[j].getName());
            }
        }
        ListView listView = findViewById(R.id.lv_lessons);
        listView.setEmptyView(findViewById(R.id.tv_empty));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
