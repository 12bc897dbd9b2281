/*
 * Shows an approval. The title comes from the intent, a NoticeListFragment2 built from the same
 * extras goes in the fragment container, and an ApprovalFlowView is filled from a separate request
 * for the approval's steps. The two load independently, and the flow request runs on every
 * onCreate, including recreation.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.elnoren.mobile.NoteUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragmentActivity;
import com.elnoren.mobile.notify.bean.ApproveFlow;
import com.elnoren.mobile.notify.widget.ApprovalFlowView;
import com.fanzhou.task.AsyncTaskListener;
import com.fanzhou.task.GetDataTask;
import com.fanzhou.to.TData;

import java.util.Arrays;

/**
 * An approval's page (extras "noticeId", "noticetitle"): the notice and its approval steps.
 */
public class ApprovalBodyActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("noticetitle"));
        setContentView(R.layout.activity_approval_body);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, NoticeListFragment2.newInstance(getIntent().getExtras()))
                    .commit();
        }
        final ApprovalFlowView flowView = (ApprovalFlowView) findViewById(R.id.approvalFlow);
        // A missing extra gives 0, and the flow URL is still requested with it.
        int noticeId = getIntent().getIntExtra("noticeId", 0);
        new GetDataTask<>(this, NoteUrls.getApproveFlowUrl(this, noticeId), ApproveFlow[].class,
                new AsyncTaskListener() {
                    @Override
                    public void onPostExecute(Object result) {
                        TData<ApproveFlow[]> data = (TData<ApproveFlow[]>) result;
                        // Any result other than 1, or no data, leaves the flow view empty without
                        // a message.
                        if (data.getResult() == 1 && data.getData() != null) {
                            flowView.setApproveFlows(Arrays.asList(data.getData()));
                        }
                    }
                }).execute();
    }
}
