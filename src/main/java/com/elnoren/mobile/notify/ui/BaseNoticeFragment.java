/*
 * Drives the notice page through two chained requests. onActivityCreated first shows what the
 * arguments hold; then loadNotice fetches the notice and, only when that succeeds, loadReplies
 * fetches its replies. The full reply list is kept in loadedReplies, and showReplies copies a view
 * of it into replies, the list the adapter was built with, applying replyOrder and showAllReplies.
 * Order changes and load-all rerun showReplies without another request. Subclasses supply the
 * adapter through createAdapter.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elnoren.mobile.NoteUrls;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.holder.NoticeOperEvent;
import com.elnoren.mobile.notify.widget.NoticeBodyView;
import com.fanzhou.task.AsyncTaskListener;
import com.fanzhou.task.GetDataTask;
import com.fanzhou.to.TData;
import com.fanzhou.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A notice's page: the notice, its sub-notices, the sort bar and the replies. It loads the notice
 * of the argument "noticeId" (showing the argument "notice" meanwhile); loading marks it read,
 * which the inbox is told of, and the activity answers RESULT_OK with the loaded "notice". The
 * sort bar's taps come here: the replies in order or reversed, the first {@link #REPLY_PAGE} of
 * them until "load all".
 */
public abstract class BaseNoticeFragment extends Fragment implements NoticeBodyView.NoticeBodyListener {
    private static final int REPLY_PAGE = 10;
    protected ShowNoticeAdapter adapter;
    protected NoticeInfo notice;
    protected NoticeBodyView bodyView;
    protected ListView listView;
    /**
     * The adapter's own list: it is cleared and refilled in place, never replaced, so the adapter
     * keeps seeing it.
     */
    private final List<TopicReply> replies = new ArrayList<>();
    /**
     * Every reply from the last successful load, in server order; showReplies reads it but never
     * changes it.
     */
    private final List<TopicReply> loadedReplies = new ArrayList<>();
    private int replyOrder;
    /**
     * Once onLoadAll sets it, nothing here clears it, so later order changes still show every
     * reply.
     */
    private boolean showAllReplies;

    /**
     * Must assign the adapter field, because onActivityCreated uses it right after this call.
     */
    protected abstract void createAdapter(Activity activity, List<TopicReply> list, OperationAuth operationAuth);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getContext());
        bodyView = new NoticeBodyView(getContext());
        listView.addHeaderView(bodyView);
        return listView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fragment created without arguments gets an empty Bundle, so the notice falls back to
        // id 0.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        notice = args.getParcelable("notice");
        // Without a parcelled notice only the id is known until loadNotice returns.
        if (notice == null) {
            notice = new NoticeInfo();
            notice.setId(args.getInt("noticeId"));
        }
        createAdapter(getActivity(), replies, new OperationAuth());
        adapter.setReplyOrder(new TopicReplyOrder());
        adapter.setNoticeBodyListener(this);
        adapter.setData(notice);
        bodyView.setData(notice);
        listView.setAdapter(adapter);
        loadNotice();
    }

    private void loadNotice() {
        new GetDataTask<>(getContext(), NoteUrls.getNoticeDetailUrl(getContext(), notice.getId()),
                NoticeInfo.class, new AsyncTaskListener() {
            @Override
            public void onPostExecute(Object result) {
                TData<NoticeInfo> data = (TData<NoticeInfo>) result;
                // The request can finish after the fragment was detached, when getContext and
                // getActivity are null; the result is then dropped.
                if (!isAdded()) {
                    return;
                }
                if (data.getResult() != 1 || data.getData() == null) {
                    ToastUtil.showText(getContext(), data.getErrorMsg());
                    return;
                }
                notice = data.getData();
                bodyView.setData(notice);
                adapter.setData(notice);
                adapter.notifyDataSetChanged();
                // The loaded notice replaces the argument's copy as the activity's result, so the
                // caller receives the fresh state.
                getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("notice", notice));
                EventBus.getDefault().post(new NoticeOperEvent(notice, 2));
                loadReplies();
            }
        }).execute();
    }

    private void loadReplies() {
        new GetDataTask<>(getContext(), NoteUrls.getNoticeRepliesUrl(getContext(), notice.getId()),
                TopicReply[].class, new AsyncTaskListener() {
            @Override
            public void onPostExecute(Object result) {
                TData<TopicReply[]> data = (TData<TopicReply[]>) result;
                // A failed reply load keeps whatever replies are already shown.
                if (isAdded() && data.getResult() == 1 && data.getData() != null) {
                    loadedReplies.clear();
                    loadedReplies.addAll(Arrays.asList(data.getData()));
                    showReplies();
                }
            }
        }).execute();
    }

    /** The loaded replies in the chosen order (0 as given, 1 reversed), a page of them or all. */
    private void showReplies() {
        // Reversing a copy keeps loadedReplies in server order, so switching the order back
        // restores the original sequence.
        List<TopicReply> ordered = new ArrayList<>(loadedReplies);
        if (replyOrder == 1) {
            Collections.reverse(ordered);
        }
        replies.clear();
        // Example: with 25 replies, not all shown, and order 1, the copy is reversed and its first
        // 10 are shown, the server's replies 25 down to 16. With only 4 replies, min caps the
        // sublist and all 4 are shown.
        replies.addAll(showAllReplies ? ordered : ordered.subList(0, Math.min(REPLY_PAGE, ordered.size())));
        // The load-all row is visible only while some replies are hidden, for example 10 of 25.
        adapter.setLoadAllVisibility(replies.size() < ordered.size() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadAll() {
        showAllReplies = true;
        showReplies();
    }

    @Override
    public void onReplyOrderChanged(int order) {
        replyOrder = order;
        showReplies();
    }
}
