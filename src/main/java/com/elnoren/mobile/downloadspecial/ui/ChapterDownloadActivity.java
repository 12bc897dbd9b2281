/*
 * Loads a package's chapter list on a background thread and shows it as a multiple-choice list
 * with every chapter checked. When the download button is pressed, the checked chapters are
 * queued. The queue is worked one chapter at a time through DownloadManager: each completion marks
 * the chapter done in ChapterDownloadInfoDao, drops it from the queue and starts the next. An
 * empty queue saves the book and closes the screen. Every queue change happens on the main thread,
 * since DownloadManager posts its callbacks there.
 */
package com.elnoren.mobile.downloadspecial.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.bookshelf.dao.BookShelfDao;
import com.elnoren.bookshelf.util.BookFileUtil;
import com.elnoren.document.Book;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragmentActivity;
import com.elnoren.mobile.downloadcenter.download.DownloadListener;
import com.elnoren.mobile.downloadcenter.download.DownloadManager;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadspecial.bean.ChildrenBean;
import com.elnoren.mobile.downloadspecial.dao.ChapterDownloadInfoDao;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.fanzhou.common.GsonProvider;
import com.fanzhou.util.UserAgentHolder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * A subject package too big to download whole (Bundle "value": the package's JSON): its chapters,
 * to download those chosen one by one into the package's folder. When they are all there the
 * package goes on the shelf (source 12, downloaded) and the screen closes with the boolean extra
 * "result" true.
 */
public class ChapterDownloadActivity extends BaseFragmentActivity {
    /**
     * Chapters in list order, so list positions index straight into this list.
     */
    private final List<ChildrenBean> chapters = new ArrayList<>();
    /**
     * Chapters still to download; the head of the queue is the one running.
     */
    private final List<ChildrenBean> queue = new ArrayList<>();
    private ListView listView;
    private String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rk_download);
        // The key names the package in the chapter-list request, the task ids, the book folder and
        // the status table.
        key = BookFileUtil.parseKeyFromJson(getIntent().getExtras().getString("value"));
        listView = findViewById(R.id.lv_lessons);
        listView.setEmptyView(findViewById(R.id.tv_empty));
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadChecked();
            }
        });
        // Results from the network thread come back through this handler, because the list view
        // may only be touched on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The key is URL-encoded as the query value. Any failure is only printed,
                    // which leaves the list empty so the empty view shows.
                    final String body = UserAgentHolder.getString(ResourceSelectorFragment.CHAPTER_LIST_URL
                            + "?key=" + URLEncoder.encode(key, "UTF-8"));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showChapters(body);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void showChapters(String body) {
        JsonObject answer = GsonProvider.getGson().fromJson(body, JsonObject.class);
        // A body that parses to nothing leaves the list empty.
        if (answer == null) {
            return;
        }
        List<ChildrenBean> list = GsonProvider.getGson().fromJson(answer.get("chapters"),
                new TypeToken<List<ChildrenBean>>() {
                }.getType());
        chapters.addAll(list);
        List<String> names = new ArrayList<>();
        for (ChildrenBean chapter : chapters) {
            names.add(chapter.getName());
        }
        // Rows show the chapter names in the same order as chapters.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < chapters.size(); i++) {
            // Every chapter starts checked, so by default the whole package is downloaded.
            listView.setItemChecked(i, true);
        }
    }

    private void downloadChecked() {
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        queue.clear();
        for (int i = 0; i < chapters.size(); i++) {
            // Positions that were never checked are absent from the array and read as false.
            if (checked.get(i)) {
                queue.add(chapters.get(i));
                // Marks each chosen chapter as waiting (status 0), overwriting a status 1 from an
                // earlier run.
                ChapterDownloadInfoDao.getInstance(this).save(key, chapters.get(i).getId(), 0);
            }
        }
        // Disabled so the queue is not rebuilt while it is being worked; only an error turns the
        // button back on.
        findViewById(R.id.btn_download).setEnabled(false);
        // With nothing checked, the queue is empty, so this saves the book and finishes at once.
        downloadNext();
    }

    private void downloadNext() {
        // Reached only after the last completion, so every chosen chapter has been stored before
        // the book is saved.
        if (queue.isEmpty()) {
            Book book = BookFileUtil.parseBookFromJson(getIntent().getExtras().getString("value"));
            if (book != null) {
                book.book_source = 12;
                book.completed = 1;
                new BookShelfDao(this).save(book);
            }
            setResult(Activity.RESULT_OK, new Intent().putExtra("result", true));
            finish();
            return;
        }
        final ChildrenBean chapter = queue.get(0);
        DownloadManager manager = DownloadManager.getInstance(this);
        final DownloadTask task = new DownloadTask();
        // The id joins the key and the chapter id: key "k" and chapter 7 give "k_7", saved as
        // 7.zip in the package folder. A stopped earlier run of the same id resumes from its
        // 7.zip.tmp.
        task.setId(key + "_" + chapter.getId());
        task.setUrl(chapter.getDownUrl());
        task.setFilePath(BookFileUtil.getBookDir(key).getPath());
        task.setFileName(chapter.getId() + ".zip");
        // Dropping any earlier task and listener of this id first means start never finds one
        // waiting or running, and always runs this task with the listener added next.
        manager.releaseTask(task);
        manager.addTask(task, new DownloadListener() {
            @Override
            public void onStart(String id) {
            }

            @Override
            public void onError(String id) {
                // The queue is kept, but pressing the button again rebuilds it from the checked
                // rows.
                findViewById(R.id.btn_download).setEnabled(true);
            }

            @Override
            public void onPause(String id) {
            }

            @Override
            public void onProgress(long downloadSize, long totalSize, int percent, String id) {
            }

            @Override
            public void onCancel(String id) {
            }

            @Override
            public void onComplete(String path, String id) {
                // Marks the chapter downloaded before moving on, so the status table is complete
                // by the time the book is saved.
                ChapterDownloadInfoDao.getInstance(ChapterDownloadActivity.this).save(key, chapter.getId(), 1);
                queue.remove(chapter);
                downloadNext();
            }
        });
        manager.start(task);
    }
}
