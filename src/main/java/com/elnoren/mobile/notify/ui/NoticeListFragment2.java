/*
 * Notice list fragment that overrides only createAdapter from BaseNoticeFragment, storing a
 * NoticeListAdapter2 in the inherited adapter field.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.os.Bundle;

import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicReply;

import java.util.List;

public class NoticeListFragment2 extends BaseNoticeFragment {

    /**
     * Hands the given bundle to the fragment as its arguments, so the values survive the system
     * recreating the fragment.
     */
    public static NoticeListFragment2 newInstance(Bundle bundle) {
        NoticeListFragment2 fragment = new NoticeListFragment2();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void createAdapter(Activity activity, List<TopicReply> list, OperationAuth operationAuth) {
        adapter = new NoticeListAdapter2(activity, list, operationAuth);
    }
}
