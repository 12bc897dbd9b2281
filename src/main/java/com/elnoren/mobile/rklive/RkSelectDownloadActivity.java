package com.elnoren.mobile.rklive;

import android.os.Bundle;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragmentActivity;
import com.elnoren.util.AppConstants;

import java.io.File;

/**
 * The lessons of the classical course of the extra "courseId" ("share" is the share code of a
 * shared course), to choose those to download for offline viewing.
 */
public class RkSelectDownloadActivity extends BaseFragmentActivity {
    public static final File OFFLINE_DIR = new File(AppConstants.BASE_PATH, "rk");

    private int courseId;
    private String share;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rk_download);
        courseId = getIntent().getIntExtra("courseId", 0);
        share = getIntent().getStringExtra("share");
        setTitle(getString(R.string.rk_select_title, courseId));
        listView = findViewById(R.id.lv_lessons);
        listView.setEmptyView(findViewById(R.id.tv_empty));
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }
}
