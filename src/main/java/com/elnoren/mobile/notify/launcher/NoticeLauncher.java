/*
 * Opens the screen for a notice, picked from its source type and source URL. A title is chosen
 * first: source type 1000 takes a string resource, 4000 to 4002 take "审批", and every other type
 * keeps "通知". Types 4001 and 4002 open the approval screen for a result. Any other notice with a
 * non-empty source URL is marked read and shown in the web viewer, and the rest open the notice
 * body screen for a result.
 */
package com.elnoren.mobile.notify.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.NoteUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.ApprovalBodyActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.fanzhou.task.GetDataTask;
import com.fanzhou.util.StringUtil;

public class NoticeLauncher {

    /**
     * requestCode reaches only the two screens started with startActivityForResult, not the web
     * viewer.
     */
    public static boolean openNotice(NoticeInfo info, Activity activity, int requestCode) {
        String title = "通知";
        if (info.getSourceType() == 1000) {
            title = activity.getString(R.string.pcenter_letter);
        } else if (info.getSourceType() == 4000 || info.getSourceType() == 4001
                || info.getSourceType() == 4002) {
            title = "审批";
        }
        // Type 4000 takes the approval title above but is not routed here. It falls through to the
        // URL or notice-body branch.
        if (info.getSourceType() == 4001 || info.getSourceType() == 4002) {
            Intent it = new Intent(activity, ApprovalBodyActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("noticeId", info.getId());
            bundle.putString("noticetitle", title);
            it.putExtras(bundle);
            activity.startActivityForResult(it, requestCode);
        } else {
            // A notice that has a source URL skips the notice body screen whatever its type.
            if (!StringUtil.isEmpty(info.getSourceUrl())) {
                //          自定义链接转到Webapp的详情页面。
                info.setIsread(1);
                // Marked read here and on the server (its detail call marks it read, as the notice
                // page's load does); started without a request code, so no result comes back.
                new GetDataTask<>(activity, NoteUrls.getNoticeDetailUrl(activity, info.getId()), NoticeInfo.class, null)
                        .execute();
                // An empty title is passed, and client tools are enabled through
                // setUseClientTool(1).
                Intent it = new Intent(activity, WebAppViewerActivity.class);
                WebViewerParams params = new WebViewerParams();
                params.setTitle("");
                params.setUseClientTool(1);
                params.setUrl(info.getSourceUrl());
                it.putExtra("webViewerParams", params);
                activity.startActivity(it);
            } else {
                // The notice goes in as a parcelable along with its id and folder id, so the body
                // screen has both the object and the keys.
                Intent it = new Intent(activity, NoticeBodyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("notice", info);
                bundle.putString("noticetitle", title);
                bundle.putInt("noticeId", info.getId());
                bundle.putInt("folderId",info.getFolderId());
                it.putExtras(bundle);
                activity.startActivityForResult(it, requestCode);
            }
        }
        // Returns true on every path; the result never reports which screen was opened.
        return true;
    }
}
