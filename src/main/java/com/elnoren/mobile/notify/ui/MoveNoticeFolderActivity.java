/*
 * Loads the folder list once in onCreate, drops the source folder, and fills two parallel
 * sequences: the folders field and the adapter's names. They are added in the same step, so a
 * tapped row's position indexes both. A tap sends one move request for the notice id string. On a
 * result of 1 the screen returns and closes; on any other result it shows the server's error and
 * stays open.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.NoteUrls;
import com.elnoren.mobile.app.BaseFragmentActivity;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.fanzhou.task.AsyncTaskListener;
import com.fanzhou.task.GetDataTask;
import com.fanzhou.to.TData;
import com.fanzhou.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves the notice of the extra "noticeInfo" (or the notices of "noticeId", "1,2,") into the
 * folder the user taps, other than the one of "folderId"; answers RESULT_OK with the target
 * "folder", the source "folderId" and the moved "noticeInfo".
 */
public class MoveNoticeFolderActivity extends BaseFragmentActivity {
    /**
     * The folders shown in the list, in the same order as the adapter's names. Only the
     * folder-list callback fills it.
     */
    private final List<Folders> folders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("移动到");
        final NoticeInfo notice = getIntent().getParcelableExtra("noticeInfo");
        final int fromFolderId = getIntent().getIntExtra("folderId", 0);
        // A single notice's id, turned into text, takes precedence. Otherwise the caller's id
        // string is passed through unchanged, for example "1,2,".
        final String noticeIds = notice != null ? "" + notice.getId() : getIntent().getStringExtra("noticeId");
        ListView listView = new ListView(this);
        setContentView(listView);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position matches the folders index because each folder and its name were
                // added together.
                move(folders.get(position), noticeIds, notice);
            }
        });
        new GetDataTask<>(this, NoteUrls.getFolderListUrl(this), Folders[].class, new AsyncTaskListener() {
            @Override
            public void onPostExecute(Object result) {
                TData<Folders[]> data = (TData<Folders[]>) result;
                // A result other than 1, or missing data, leaves the list empty and shows no
                // message.
                if (data.getResult() == 1 && data.getData() != null) {
                    for (Folders folder : data.getData()) {
                        // Skips the folder the notices already sit in. With no "folderId" extra
                        // this compares against 0, so only a folder whose id is 0 would be hidden.
                        if (folder.getId() != fromFolderId) {
                            folders.add(folder);
                            adapter.add(folder.getFolderName());
                        }
                    }
                }
            }
        }).execute();
    }

    private void move(final Folders folder, String noticeIds, final NoticeInfo notice) {
        String url = NoteUrls.getNoticeMoveUrl(this, noticeIds, folder.getId());
        new GetDataTask<>(this, url, Folders.class, new AsyncTaskListener() {
            @Override
            public void onPostExecute(Object result) {
                TData<Folders> data = (TData<Folders>) result;
                if (data.getResult() != 1) {
                    ToastUtil.showText(MoveNoticeFolderActivity.this, data.getErrorMsg());
                    return;
                }
                // Only the single-notice case has an object to update. When an id string was
                // moved, the result carries a null "noticeInfo".
                if (notice != null) {
                    notice.setFolderId(folder.getId());
                }
                Intent intent = new Intent();
                intent.putExtra("folder", folder);
                // Read from the intent again, so the caller gets the same source id that was used
                // for filtering.
                intent.putExtra("folderId", getIntent().getIntExtra("folderId", 0));
                intent.putExtra("noticeInfo", notice);
                setResult(RESULT_OK, intent);
                finish();
            }
        }).execute();
    }
}
