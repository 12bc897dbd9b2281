/*
 * Lists the notice drafts kept in NoticeDraftStore on a swipe-back list screen and lets the user
 * open, search, delete or clear them. Arguments and the draft mode are read in onAttach, and the
 * title bar and list handlers are wired in onActivityCreated. loadNotices, onActivityResult,
 * filterNotices and onDelete each refill the shared dataList that the NoticeListAdapter from
 * createAdapter renders. The draftMode preference sets the filter: with 2 every draft is listed,
 * otherwise drafts whose source type is 1000 are left out. updateClearButton enables the clear-all
 * button when dataList holds drafts and disables it when dataList is empty.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.elnoren.core.widget.CustomDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.common.BaseListFragment;
import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.dao.NoticeDraftStore;
import com.elnoren.mobile.notify.widget.NoticeItemView2;
import com.elnoren.mobile.util.PrefUtil;
import com.fanzhou.util.StringUtil;
import com.fanzhou.widget.SwipeBackLayout;
import com.fanzhou.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

/**
 * 通知草稿箱
 */
@NBSInstrumented
public class NoticeDraftFragment extends BaseListFragment<Parcelable>
        implements View.OnClickListener,NoticeItemView2.ItemActionListener {
    /**
     * Request code for editing a draft. The edit screen is started on the host activity, so its
     * result is delivered to that activity's onActivityResult.
     */
    public static final int REQUEST_EDIT_NOTICE = 65299;
    private NoticeDraftStore noticeDraftStore;
    /**
     * Read from the Constants.KEY_FROM argument (default 0) and passed to the adapter through
     * setFrom.
     */
    private int showType;
    /**
     * Taken from the "kw" argument. When it is non-empty, the title bar is hidden and no search
     * bar is added. filterNotices replaces it.
     */
    private String keyword;//关键词
    private ChatManager chatManager;
    private static final int REQUEST_SEARCH = 18;
    private Activity activity;
    /**
     * Read from the "isShow" argument and forwarded to the search screen.
     */
    private int isShow = 0;
    /**
     * Read from the controlLetterNoticeDraft preference, default 2. A value of 2 lists all drafts;
     * any other value hides drafts of source type 1000.
     */
    private int draftMode;// 草稿箱通知草稿类型

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_noticedraft_liet_loader;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        chatManager = new ChatManager(this.activity);
        noticeDraftStore = NoticeDraftStore.getInstance(this.activity);
        // Arguments and the draft mode are read here, so they are already set when
        // onActivityCreated wires the title bar and the search bar.
        Bundle argu = getArguments();
        if (argu != null) {
            keyword = argu.getString("kw");
            showType = argu.getInt(Constants.KEY_FROM, 0);
            isShow = argu.getInt("isShow");
        }
        draftMode = PrefUtil.getInt(this.activity, "controlLetterNoticeDraft", 2);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Wraps the base layout so that a swipe-back gesture acts like the back key.
        SwipeBackLayout swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.init();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });
        return swipeBackLayout.wrap(v);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleBar.tvTitle.setText(getResources().getString(R.string.comment_draftbox));
        titleBar.tvTitle.setCompoundDrawables(null, null, null, null);
        titleBar.btnRight.setText(getResources().getString(R.string.validate_cleanall));
        titleBar.btnRight.setVisibility(View.VISIBLE);
        titleBar.btnRight.setOnClickListener(this);
        titleBar.btnLeft.setOnClickListener(this);
        // A keyword hides the title bar and skips addSearchBar.
        if (!StringUtil.isEmpty(keyword)) {
            titleBar.setVisibility(View.GONE);
        } else {
            addSearchBar();
        }
        listView.setMode(SwipeListView.MODE_SWIPE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, pos, this);
                NoticeInfo n = (NoticeInfo) parent.getItemAtPosition(pos);
                if (n != null) {
                    // Opens the editor with FROM_NOTICE_DRAFT and the draft as the "noticeInfo"
                    // parcel. A row whose item is null does nothing.
                    Intent i = new Intent(activity, CreateNoticeActivity2.class);
                    Bundle b = new Bundle();
                    b.putInt(Constants.KEY_FROM, Constants.FROM_NOTICE_DRAFT);
                    b.putParcelable("noticeInfo", n);
                    i.putExtras(b);
                    activity.startActivityForResult(i, REQUEST_EDIT_NOTICE);
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        if (searchBar != null) {
            searchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view ) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    Intent i = new Intent(activity, NoticeDraftSearchActivity.class);
                    Bundle argu = getArguments();
                    if (argu == null) {
                        argu = new Bundle();
                    }
                    // When the fragment has arguments, isShow is put into that same bundle. All of
                    // its entries then go to the search screen.
                    argu.putInt("isShow", isShow);
                    i.putExtras(argu);
                    startActivityForResult(i, REQUEST_SEARCH);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        // Sets the clear button from whatever dataList holds at this point.
        updateClearButton();
    }

    @Override
    protected void refreshList() {
        super.refreshList();
    }

    @Override
    protected void loadNotices() {
        List<NoticeInfo> temp = noticeDraftStore.getAll();
        // The listAdapter is only rebuilt when the list is empty, so on later loads the existing
        // listAdapter keeps its reference to dataList.
        if (dataList.isEmpty()) {
            listAdapter = createAdapter();
            listView.setAdapter(listAdapter);
        }
        // Drafts are appended to dataList as it stands. With draftMode 2 all of them are added;
        // otherwise any with source type 1000 is skipped, so drafts of types 3, 1000 and 5 list
        // only 3 and 5.
        if (draftMode == 2) {//控制私信通知草稿
            dataList.addAll(temp);
        } else {
            for (int i = 0;i < temp.size();i ++) {
                NoticeInfo NoticeInfo = temp.get(i);
                if (NoticeInfo.getSourceType() != 1000) {
                    dataList.add(NoticeInfo);
                }
            }
            updateClearButton();
        }

        // Ends the pull-to-refresh and load-more indicators one second later.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.completeRefresh();
                listView.completeLoadMore(true, null);
            }
        }, 1000);
        // The no-data view shows exactly when no draft is listed.
        emptyView.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
        listAdapter.notifyDataSetChanged();
    }

    @Override
    protected BaseAdapter createAdapter() {
        // The adapter is built on dataList itself, so later clear and add calls show up after
        // notifyDataSetChanged. This fragment is registered to receive its item actions, such as
        // onDelete.
        NoticeListAdapter a = new NoticeListAdapter(activity, dataList);
        a.setFrom(showType);
        a.setDeleteItemListener(this);
        return a;
    }

    @Override
    protected Class<Parcelable> getItemClass() {
        return null;
    }

    @Override
    protected String buildQuery(String keyword, int pos) {
        return null;
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // The right title button opens the clear-all dialog; the left one goes back.
        if (view == titleBar.btnRight) {
            showClearDialog();
        } else if (view == titleBar.btnLeft) {
            activity.onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Greys out and disables the clear-all button when dataList is null or empty; otherwise it
     * enables the button with blue text.
     */
    private void updateClearButton() {
        if (dataList == null || dataList.isEmpty()) {
            titleBar.btnRight.setTextColor(Color.parseColor("#808080"));
            titleBar.btnRight.setEnabled(false);
        } else {
            titleBar.btnRight.setTextColor(Color.parseColor("#0099ff"));
            titleBar.btnRight.setEnabled(true);
        }
    }

    private void showClearDialog() {
        CustomDialog dialog = new CustomDialog(getActivity());
        dialog
                .setMessage(R.string.note_draft_clear_notice)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.comment_clear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (draftMode == 2) {//私信通知草稿箱
                            // Mode 2 empties the whole store.
                            noticeDraftStore.clearDrafts();
                            dataList.clear();
                            updateClearButton();
                        } else {//非私信通知草稿箱
                            // Otherwise, each draft whose type is not 1000 calls
                            // deleteBySourceType with its type as a string. Drafts of types 1000,
                            // 4 and 4 call it with "4" twice, and type 1000 is never passed. The
                            // list is cleared in both modes.
                            List<NoticeInfo> temp = noticeDraftStore.getAll();
                            for (int j = 0; j < temp.size(); j++) {
                                NoticeInfo noticeInfo = temp.get(j);
                                if (noticeInfo.getSourceType() != 1000) {
                                    noticeDraftStore.deleteBySourceType(noticeInfo.getSourceType() + "");
                                }
                            }
                            dataList.clear();
                            updateClearButton();
                        }
                        listAdapter.notifyDataSetChanged();
                    }
                }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the edit screen reloads the list from the store, whatever resultCode is.
        // It applies the same draftMode filter as loadNotices.
        if (requestCode == REQUEST_EDIT_NOTICE) {
            dataList.clear();
            List<NoticeInfo>  temp = noticeDraftStore.getAll();
            if (draftMode == 2) {//控制私信（消息通知）草稿箱
                dataList.addAll(temp);
            } else {
                for (int i = 0;i < temp.size();i ++) {
                    NoticeInfo NoticeInfo = temp.get(i);
                    if (NoticeInfo.getSourceType() != 1000) {
                        dataList.add(NoticeInfo);
                    }
                }
            }
            listAdapter.notifyDataSetChanged();
            updateClearButton();
        }
    }

    @Override
    public void filterNotices(String keyword) {
        this.keyword = keyword;
        dataList.clear();
        // Replaces the list with the searchDrafts results for the keyword, filtered by draftMode
        // as in loadNotices.
        List<NoticeInfo> temp = noticeDraftStore.searchDrafts(this.keyword);
        if (draftMode == 2) {//控制私信（消息通知）草稿箱
            dataList.addAll(temp);
        } else {
            for (int i = 0;i < temp.size();i ++) {
                NoticeInfo NoticeInfo = temp.get(i);
                if (NoticeInfo.getSourceType() != 1000) {
                    dataList.add(NoticeInfo);
                }
            }
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing for drafts; onRecall, onMove and onUnstick below are empty too.
     */
    @Override
    public void onStick(NoticeInfo n) {

    }

    @Override
    public void onDelete(final NoticeInfo n) {
        // Asks for confirmation first. On confirm, the draft is removed by its uu_id and the list
        // is rebuilt from what the store still holds.
        CustomDialog dialog = new CustomDialog(getActivity());
        dialog
                .setMessage(R.string.message_notice_delete_message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.something_xuexitong_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (n != null) {
                            noticeDraftStore.deleteDraft(n.getUu_id());
                            List<NoticeInfo> temp = noticeDraftStore.getAll();
                            dataList.clear();
                            // The reload keeps the draftMode filter of loadNotices.
                            for (int j = 0; j < temp.size(); j++) {
                                NoticeInfo noticeInfo = temp.get(j);
                                if (draftMode == 2 || noticeInfo.getSourceType() != 1000) {
                                    dataList.add(noticeInfo);
                                }
                            }
                            updateClearButton();
                            refreshList();
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }).show();
    }

    @Override
    public void onRecall(NoticeInfo n) {

    }

    @Override
    public void onMove(NoticeInfo n) {

    }

    @Override
    public void onUnstick(NoticeInfo n) {

    }
}
