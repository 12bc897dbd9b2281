/*
 * Fetches one page of notices from the folder-list URL for the "folderId" extra and opens a tapped
 * notice through NoticeLauncher, using NoticeListFragment's detail request code. The adapter and
 * the click handler share the notices list, so row positions line up with its entries. The network
 * callback appends to that list and then notifies the adapter.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnoren.mobile.NoteUrls;
import com.elnoren.mobile.app.BaseFragmentActivity;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.launcher.NoticeLauncher;
import com.fanzhou.task.AsyncTaskListener;
import com.fanzhou.task.GetDataTask;
import com.fanzhou.to.TData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The notices of the folder of the extras "folderId"/"folderName", or without them the user's
 * sent notices; a tap opens one.
 */
public class NoticeEmitListActivity extends BaseFragmentActivity {
    /**
     * Typed as Parcelable to fit NoticeListAdapter. Every element added here is a NoticeInfo,
     * which the cast in the click handler relies on.
     */
    private final List<Parcelable> notices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String folderName = getIntent().getStringExtra("folderName");
        // Without a folder name, the title falls back to the sent-notices label.
        setTitle(folderName != null ? folderName : "发出的通知");
        ListView listView = new ListView(this);
        setContentView(listView);
        final NoticeListAdapter adapter = new NoticeListAdapter(this, notices);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NoticeLauncher.openNotice((NoticeInfo) notices.get(position), NoticeEmitListActivity.this,
                        NoticeListFragment.REQUEST_NOTICE_DETAIL);
            }
        });
        // The id defaults to 0 when no folder id was passed; the third argument is null.
        String url = NoteUrls.getNoticeFolderListUrl(this, getIntent().getIntExtra("folderId", 0), null);
        new GetDataTask<>(this, url, NoticeInfo[].class, new AsyncTaskListener() {
            @Override
            public void onPostExecute(Object result) {
                TData<NoticeInfo[]> data = (TData<NoticeInfo[]>) result;
                // A failed result or missing data leaves the list empty and reports no error.
                if (data.getResult() == 1 && data.getData() != null) {
                    notices.addAll(Arrays.asList(data.getData()));
                    adapter.notifyDataSetChanged();
                }
            }
        }).execute();
    }
}
