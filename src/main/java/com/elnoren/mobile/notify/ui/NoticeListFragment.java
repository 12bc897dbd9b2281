/*
 * Shows one list that mixes notice folders and notices, and lets the user filter, search, pin,
 * recall, move and delete its entries. Each page comes from the server through getUrl and
 * parseResult, or from the local stores when the server result fails. Folders, pinned notices and
 * regular notices are flattened, in that order, into the base class's dataList, which the adapter
 * draws. Swipe actions come back through the listener methods here; server calls then edit
 * dataList in place or call refresh. Child screens report back in onActivityResult, and EventBus
 * events, registered in onAttach and dropped in onDetach, keep rows and counts in step across
 * screens.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CommonDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.NoteUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.util.TimeUtil;
import com.elnoren.mobile.common.BaseListFragment;
import com.elnoren.mobile.common.Constants;
import com.fanzhou.common.GsonProvider;
import com.elnoren.mobile.main.Model.GoToTopEvent;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.bean.Notices;
import com.elnoren.mobile.notify.bean.TDataListLastId;
import com.elnoren.mobile.notify.bean.TListLastId;
import com.elnoren.mobile.notify.bean.TNoticeData;
import com.elnoren.mobile.notify.dao.FolderStore;
import com.elnoren.mobile.notify.dao.NoticeDao;
import com.elnoren.mobile.notify.dao.NoticeDraftStore;
import com.elnoren.mobile.notify.holder.CreateNoticeFolderEvent;
import com.elnoren.mobile.notify.holder.IntHolder;
import com.elnoren.mobile.notify.holder.Marker;
import com.elnoren.mobile.notify.holder.NoticeOperEvent;
import com.elnoren.mobile.notify.launcher.NoticeLauncher;
import com.elnoren.mobile.notify.widget.DraftHeaderView;
import com.elnoren.mobile.notify.widget.FilterPopup;
import com.elnoren.mobile.notify.widget.FolderItemView;
import com.elnoren.mobile.notify.widget.NoticeItemView;
import com.elnoren.mobile.notify.widget.SendNoticeHeaderView;
import com.elnoren.mobile.util.PrefUtil;
import com.elnoren.popup.PopupMenuBuilder;
import com.elnoren.study.account.AccountManager;
import com.elnoren.util.AppConstants;
import com.elnoren.core.util.DimenUtils;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.loader.Result;
import com.fanzhou.task.AsyncTaskListener;
import com.fanzhou.task.GetDataTask;
import com.fanzhou.task.GetMsgTask;
import com.fanzhou.to.TData;
import com.fanzhou.to.TMsg;
import com.fanzhou.util.StringUtil;
import com.fanzhou.util.ToastUtil;
import com.fanzhou.util.UserAgentHolder;
import com.fanzhou.widget.PopupList;
import com.fanzhou.widget.SwipeBackLayout;
import com.fanzhou.widget.SwipeListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 通知列表
 */

@NBSInstrumented
public class NoticeListFragment extends BaseListFragment<Parcelable>
        implements View.OnClickListener, FolderItemView.FolderItemListener, NoticeItemView.ItemActionListener {
    /**
     * Loader ids for the three pin and recall requests. Each action destroys its loader before
     * initLoader, so the new URL bundle and the callback bound to the chosen notice are used
     * instead of an earlier loader under the same id.
     */
    public static final int LOADER_RECALL = 15;
    public static final int LOADER_SET_TOP = 16;
    public static final int LOADER_CANCEL_TOP = 17;
    /**
     * Request codes matched in onActivityResult. REQUEST_NOTICE_DETAIL is handed to NoticeLauncher
     * and REQUEST_CREATE_NOTICE to hostActivity.startActivityForResult; the other codes go through
     * this fragment's own startActivityForResult.
     */
    public static final int REQUEST_SEARCH = 18;
    public static final int REQUEST_FOLDER_LIST = 19;
    public static final int REQUEST_MOVE_NOTICE = 20;
    public static final int REQUEST_FOLDER_EDIT = 21;
    public static final int REQUEST_BATCH_EDIT = 22;
    public static final int REQUEST_NOTICE_DRAFT = 23;
    private static final int REQUEST_SEND_NOTICE = 24;
    public static final int REQUEST_NOTICE_DETAIL = 65299;
    public static final int REQUEST_CREATE_NOTICE = 65301;
    /**
     * Source filter sent by getUrl. It is null for the all and unread filters, and selectNotice,
     * selectLetter and selectApproval set it to "0", "1000" and "4000". The local fallback in
     * parseResult filters by the same values through showMode.
     */
    public String sourceType;
    /**
     * Search text from the "kw" argument or from search(). Any non-null value, even an empty one,
     * makes getUrl build a search URL. A non-empty value hides the title bar and stops folders
     * from being saved to or read from the local store.
     */
    private String keyword;
    /**
     * Read-state filter for the URLs: "0" only in the unread filter, null in every other filter.
     */
    public String readFilter;
    /**
     * Index of the current filter, 0 to 4, set by the select methods and passed to
     * FilterPopup.show so the popup marks the current entry.
     */
    public int filterIndex;
    /**
     * Picks the local query in parseResult and the empty-list tip; 0 to 4 follow the filter
     * methods. Value 10 is never set in this class, can only come from the isShow argument, and
     * selects sent notices in the local fallback.
     */
    public int showMode = 0;//默认为0
    public String courseId;
    public String courseName;
    /**
     * Course classes from the arguments. With a courseId and no class list the screen is read-only
     * (create and menu buttons hidden) and getUrl asks for list type "2"; with a class list it
     * asks for "1".
     */
    public ArrayList<Clazz> clazzList;
    /**
     * Non-blank tag makes createNotice forward the host intent's extraArgs bundle; the tag is also
     * passed into the search URL.
     */
    public String tag;
    /**
     * Read from the arguments and passed to the create screen only in course mode.
     */
    private int isMirror = 0;
    public boolean showRightButton = true;
    /**
     * noticeType and sortType go into the list and search URLs. Every filter resets both to "2";
     * only the course source switcher sets them to null.
     */
    public String noticeType = "2";
    public String sortType = "2";
    /**
     * Set to 1 by getUrl when it builds a search URL, and nothing in this class sets it back, so
     * the sent-notice header stays hidden for the rest of this fragment's life.
     */
    public int keywordFlag = 0;//1 为进行了搜索

    /**
     * When 1, createNotice adds the from_common extra to the create screen.
     */
    public int sendType = 0;

    /**
     * Protected fields; nothing here sets them apart from the forbidBatch argument. viewMode 1
     * keeps the draft header hidden; batchForbidden makes long-press do nothing.
     */
    protected int viewMode = 0;
    protected boolean batchForbidden;
    /**
     * Passed unchanged into both the list URL and the search URL.
     */
    public int orderFlag;
    /**
     * Created in onAttach; deleteFolder lowers its unread count after a folder is removed.
     */
    public ChatManager unreadCounter;
    /**
     * listMode goes to the adapter, and Constants.LIST_MODE_NO_CACHE turns off the local fallback
     * in parseResult. folderList holds the folders from the last first-page server response.
     */
    public int listMode;
    public List<Folders> folderList;
    /**
     * Non-zero means the list shows one folder: the local fallback loads only that folder's
     * notices and no folders, and onCreateNoticeFolder ignores new folders.
     */
    public int folderId;
    /**
     * Copy of the "sendNoticeId" preference, read in the local fallback; 1 there switches to sent
     * notices. onActivityCreated and the REQUEST_SEND_NOTICE result reset the preference to 0.
     */
    public int sendNoticeFlag;
    /**
     * mySendNotice is the latest sent notice from a first-page response; null hides the sent
     * header. The two header rows and the filter popup are created in onActivityCreated.
     */
    public NoticeInfo mySendNotice;
    public DraftHeaderView draftHeader;
    public SendNoticeHeaderView sendNoticeHeader;
    public FilterPopup filterPopup;
    /**
     * Bridges the filter popup to the select methods. Each one resets the query fields and calls
     * refresh, so picking any entry reloads the list from the first page with the new filter.
     */
    FilterPopup.FilterMenuListener filterMenuListener = new FilterPopup.FilterMenuListener() {

        @Override
        public void onSelectAll() {
            selectAll();
        }

        @Override
        public void onSelectNotice() {
            selectNotice();
        }

        @Override
        public void onSelectLetter() {
            selectLetter();
        }

        @Override
        public void onSelectApproval() {
            selectApproval();
        }

        @Override
        public void onSelectUnread() {
            selectUnread();
        }

        @Override
        public void onDismiss() {
            // Runs however the popup closes, so the title arrow goes back to pointing down even
            // when the user taps outside instead of choosing.
            titleBar.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        }
    };
    /**
     * Local stores filled from server pages: store holds folders and noticeStore holds trimmed
     * notice copies, both read back when the server fails. draftStore is only counted for the
     * draft header.
     */
    private FolderStore store;
    private NoticeDao noticeStore;
    private NoticeDraftStore draftStore;

    /**
     * Reads every argument here, before views exist, so that onActivityCreated and the first
     * getUrl see them. EventBus registration here pairs with the unregister in onDetach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        unreadCounter = new ChatManager(activity);
        draftStore = NoticeDraftStore.getInstance(hostActivity);
        store = FolderStore.getInstance(hostActivity);
        noticeStore = NoticeDao.getInstance(hostActivity);
        Bundle arguments = getArguments();
        if (arguments != null) {
            keyword = arguments.getString("kw");
            // Defaults to "" so every isEmpty(courseId) check treats a missing course as the
            // normal list.
            courseId = arguments.getString("courseId", "");
            courseName = arguments.getString("courseName");
            // Unchecked cast of the serializable argument; null when the key is absent, which
            // together with a courseId selects read-only course mode.
            clazzList = (ArrayList<Clazz>) arguments.getSerializable("clazzList");
            tag = arguments.getString("tag");
            showRightButton = arguments.getBoolean("showRightBtn", true);
            // Missing isShow gives 0, and only then does onActivityCreated call selectAll to load
            // the first page.
            showMode = arguments.getInt("isShow");
            listMode = arguments.getInt(Constants.KEY_LIST_MODE, 0);
            isMirror = arguments.getInt("isMirror", 0);
            sendType = arguments.getInt("send_type");
            batchForbidden = arguments.getBoolean("forbidBatch");
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Subscribers touch dataList and the title bar, so they must stop getting events once the
        // fragment leaves its activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Wraps the base view in a SwipeBackLayout; a completed swipe is treated as a back press on
     * the host activity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        SwipeBackLayout swipeLayout = new SwipeBackLayout(getContext());
        swipeLayout.init();
        swipeLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });
        return swipeLayout.wrap(view);
    }

    /**
     * Wires the title bar, empty view, header rows and list listeners, then loads the first page
     * through selectAll when showMode is 0. Course-mode overrides come last so they win over what
     * selectAll set.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleBar.btnRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_new_topic, 0);
        titleBar.btnRight2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.toolbar_menu, 0);
        titleBar.tvTitle.setOnClickListener(this);
        titleBar.btnRight.setOnClickListener(this);
        titleBar.btnRight2.setOnClickListener(this);
        titleBar.btnLeft.setOnClickListener(this);
        filterPopup = new FilterPopup(getActivity(), titleBar.tvTitle);
        // Course list without classes: no create or menu buttons, and the empty tip reads as no
        // notices.
        if (!StringUtil.isEmpty(courseId) && clazzList == null) {//课程消息
            titleBar.btnRight.setVisibility(View.GONE);
            titleBar.btnRight2.setVisibility(View.GONE);
            emptyView.setTipText("暂无通知");
        } else if (showRightButton) {
            titleBar.btnRight.setVisibility(View.VISIBLE);
            titleBar.btnRight2.setVisibility(View.VISIBLE);
        }
        TextView tvNoDataTip = (TextView) emptyView.findViewById(R.id.tv_no_data_tip);
        tvNoDataTip.setTextColor(Color.parseColor("#b3b3b3"));
        tvNoDataTip.setTextSize(16);
        // With no keyword the normal screen gets a search bar; with one the fragment shows search
        // results under its host, so its own title bar is hidden.
        if (StringUtil.isEmpty(keyword)) {//有搜索需求
            addSearchBar();
        } else {
            titleBar.setVisibility(View.GONE);
        }
        // Clears the sent flag so the local fallback shows the main list rather than sent notices.
        PrefUtil.putInt(hostActivity, "sendNoticeId", 0);
        draftHeader = new DraftHeaderView(getContext());
        draftHeader.setIcon(R.drawable.ic_folder_draft);
        draftHeader.setLabel(getString(R.string.comment_draftbox));
        draftHeader.setLabelTextColor(getResources().getColor(R.color.color_333333));
        draftHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(hostActivity, NoticeDraftListActivity.class);
                startActivityForResult(mIntent, REQUEST_NOTICE_DRAFT);
            }
        });
        // Headers go in this order: the draft box first, then sent notices. Header rows have no
        // item data, so item clicks on them match neither instanceof branch below.
        listView.addHeaderView(draftHeader);
        // Draft mode flag. In every draft count block value 2 counts all drafts, and any other
        // value leaves out drafts whose sourceType is 1000. It is reset to 2 each time this view
        // is set up.
        PrefUtil.putInt(hostActivity, "controlLetterNoticeDraft", 2);
        sendNoticeHeader = new SendNoticeHeaderView(getContext());
        sendNoticeHeader.setIcon(R.drawable.ic_folder_private);
        sendNoticeHeader.setLabel(getString(R.string.message_notice_sendNotice));
        sendNoticeHeader.setLabelTextColor(getResources().getColor(R.color.color_333333));
        sendNoticeHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(hostActivity, NoticeEmitListActivity.class);
                startActivityForResult(mIntent, REQUEST_SEND_NOTICE);
            }
        });
        listView.addHeaderView(sendNoticeHeader);
        listView.setDeleteMode(SwipeListView.DELETE_MODE_SLIDE);
        // Always returns true, so a long press is consumed and no click follows. A notice opens
        // batch editing only when its send_sign is 0; any folder does.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (batchForbidden) {
                    return true;
                }
                Object obj = parent.getItemAtPosition(position);
                if (obj instanceof NoticeInfo) {
                    NoticeInfo info = (NoticeInfo) obj;
                    if (info.getSend_sign() == 0) {
                        openBatchEdit();
                    }
                } else if (obj instanceof Folders) {
                    openBatchEdit();
                }
                return true;
            }
        });
        // Notices with sourceType 3 do nothing. Folders open NoticeEmitListActivity with their
        // name and id and with no result expected, so nothing here changes when that screen
        // closes.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = parent.getItemAtPosition(position);
                if (obj instanceof NoticeInfo) {
                    NoticeInfo info = (NoticeInfo) obj;
                    if (info.getSourceType() == 3) {
                        return;
                    }
                    NoticeLauncher.openNotice(info, getActivity(), REQUEST_NOTICE_DETAIL);
                } else if (obj instanceof Folders) {
                    Folders folder = (Folders) obj;
                    Intent intent = new Intent(hostActivity, NoticeEmitListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("folderName", folder.getFolderName());
                    bundle.putInt("folderId", folder.getId());
                    intent.putExtras(bundle);
                    hostActivity.startActivity(intent);

                }
            }
        });

        // With any other starting showMode none of the select methods runs here, so sourceType
        // stays null and this method issues no refresh.
        if (showMode == 0) {
            selectAll();
        }
        if (searchBar != null) {
            TextView textView = (TextView) searchBar.findViewById(R.id.tvSearchText);
            textView.setText(R.string.notice_search_bar_text);
            // Uses this fragment's own arguments Bundle when there is one, so adding isShow and
            // forbidBatch also changes those entries in this fragment's arguments. The search
            // screen always gets batch editing turned off.
            searchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(hostActivity, NoticeSearchActivity.class);
                    Bundle args = getArguments();
                    if (args == null) {
                        args = new Bundle();
                    }
                    args.putInt("isShow", showMode);
                    args.putBoolean("forbidBatch", true);
                    intent.putExtras(args);
                    startActivityForResult(intent, REQUEST_SEARCH);
                }
            });
        }
        //判断草稿箱是否有草稿
        if (draftStore != null && draftStore.getAll().size() > 0) {
            draftHeader.showView();
        } else {
            draftHeader.hideView();
        }
        // Runs after selectAll, so in course mode the fixed title replaces the one selectAll set,
        // the title can no longer open the filter popup, and the draft header is hidden again.
        if (!StringUtil.isEmpty(courseId)) {
            titleBar.btnRight2.setVisibility(View.GONE);
            titleBar.tvTitle.setText(getResources().getString(R.string.pcenter_contents_Notice));
            titleBar.tvTitle.setCompoundDrawables(null, null, null, null);
            titleBar.tvTitle.setEnabled(false);
            draftHeader.hideView();
        } else {
            titleBar.tvTitle.setText(getResources().getString(R.string.pcenter_notes_all));
        }

    }


    /**
     * Each select method sets filterIndex, title, showMode and the four query fields, then calls
     * refresh last, because getUrl reads those fields when the new first page is requested.
     */
    private void selectAll() {
        filterIndex = 0;
        titleBar.tvTitle.setText(getResources().getString(R.string.pcenter_notes_all));
        titleBar.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);

        showMode = 0;
        readFilter = null;
        noticeType = "2";
        sortType = "2";
        sourceType = null;
        refresh();
    }

    /**
     * Notices only: showMode 1 and sourceType "0".
     */
    private void selectNotice() {
        filterIndex = 1;
        titleBar.tvTitle.setText(getResources().getString(R.string.pcenter_contents_Notice));
        titleBar.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);

        showMode = 1;
        readFilter = null;
        noticeType = "2";
        sortType = "2";
        sourceType = "0";
        refresh();
    }

    /**
     * Letters: showMode 2 and sourceType "1000", the same value the draft counts leave out.
     */
    private void selectLetter() {
        filterIndex = 2;
        titleBar.tvTitle.setText(getResources().getString(R.string.pcenter_letter));
        titleBar.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);

        showMode = 2;
        readFilter = null;
        noticeType = "2";
        sortType = "2";
        sourceType = "1000";
        refresh();
    }

    /**
     * Approvals: showMode 3 and sourceType "4000".
     */
    private void selectApproval() {
        filterIndex = 3;
        titleBar.tvTitle.setText(getResources().getString(R.string.pcenter_notice_shenpi));
        titleBar.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);

        showMode = 3;
        readFilter = null;
        noticeType = "2";
        sortType = "2";
        sourceType = "4000";
        refresh();
    }

    /**
     * Unread only: readFilter "0" with no source filter.
     */
    private void selectUnread() {
        filterIndex = 4;
        titleBar.tvTitle.setText(getResources().getString(R.string.pcenter_notice_unread));
        titleBar.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);

        showMode = 4;
        readFilter = "0";
        noticeType = "2";
        sortType = "2";
        sourceType = null;
        refresh();
    }


    /**
     * Passes the current filter index to the popup; an index outside 0 to 4 opens nothing.
     */
    private void onFilterClick() {
        if (filterIndex == 0) {
            showFilterPopup(0);
        } else if (filterIndex == 1) {
            showFilterPopup(1);
        } else if (filterIndex == 2) {
            showFilterPopup(2);
        } else if (filterIndex == 3) {
            showFilterPopup(3);
        } else if (filterIndex == 4) {
            showFilterPopup(4);
        }
    }

    /**
     * Toggles the popup: a second tap closes it. The listener is set again on every call, and the
     * title arrow points up only while the popup is open.
     */
    private void showFilterPopup(int filterIndex) {
        filterPopup.setMenuListener(filterMenuListener);
        int resId;
        if (filterPopup.isShowing()) {
            resId = R.drawable.blue_ic_down;
            filterPopup.dismiss();
        } else {
            filterPopup.show(filterIndex);
            resId = R.drawable.blue_ic_up;
        }
        titleBar.tvTitle.
                setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
    }

    /**
     * The list holds both Folders and NoticeInfo rows, so the base list is typed by their common
     * Parcelable interface.
     */
    @Override
    protected Class<Parcelable> getItemClass() {
        return Parcelable.class;
    }

    /**
     * The adapter gets the same dataList object, which is why every edit in this class changes
     * dataList directly and then calls notifyDataSetChanged. This fragment serves as both the row
     * action and folder listener.
     */
    @Override
    protected BaseAdapter createAdapter() {
        NoticeListAdapter adapter = new NoticeListAdapter(hostActivity, dataList);
        adapter.setFrom(listMode);
        adapter.setDeleteItemListener(this);
        adapter.setFolderItemListener(this);
        return adapter;
    }

    /**
     * In course mode a title tap opens the source switcher; otherwise it opens the filter popup.
     */
    @Override
    public void onClick(View v) {
        if (v == titleBar.btnRight) {
            createNotice();
        } else if (v == titleBar.btnRight2) {
            showAddMenu();
        } else if (v == titleBar.btnLeft) {
            hostActivity.onBackPressed();
        } else if (v == titleBar.tvTitle) {
            if (!StringUtil.isEmpty(courseId)) {//判断有课程ID进入此页面
                showSourceSwitcher();
            } else {
                onFilterClick();
            }
        }
    }

    /**
     * Menu entries are matched by their label strings, so the labels used to build the items and
     * to compare them must come from the same resources. isFastClick drops rapid repeat taps.
     */
    public void showAddMenu() {
        final String[] items = {getString(R.string.public_new_folder), getString(R.string.menu_group_list_edit)};
        PopupMenuBuilder builder = new PopupMenuBuilder();
        builder.setItems(Arrays.asList(items))
                .setBackground(getResources().getDrawable(R.mipmap.cl_toolbar_menu_background_r20dp))
                .setOnItemClickListener(new PopupMenuBuilder.MenuItemClickListener() {
                    @Override
                    public void onItemClick(String str) {
                        if (CommonUtils.isFastClick()) return;
                        if (StringUtil.isEqual(str, getString(R.string.public_new_folder))) {//新建文件夹
                            openFolderList();
                        } else if (StringUtil.isEqual(str, getString(R.string.menu_group_list_edit))) {//编辑
                            openBatchEdit();
                        }
                    }
                })
                .show(titleBar.btnRight2, 0, -DimenUtils.dp2px(hostActivity, 2), Gravity.BOTTOM | Gravity.END);
    }

    /**
     * dataList is handed over as a parcelable ArrayList extra, so it must be an ArrayList at run
     * time. The result is handled under REQUEST_BATCH_EDIT.
     */
    protected void openBatchEdit() {
        Intent intent = new Intent(getActivity(), NoticeFolderBatchEditingActivity.class); // 批量管理
        intent.putParcelableArrayListExtra("mListData", (ArrayList<? extends Parcelable>) dataList);
        startActivityForResult(intent, REQUEST_BATCH_EDIT);
    }

    /**
     * The new folder comes back as the "folders" extra and is placed by the REQUEST_FOLDER_LIST
     * branch of onActivityResult.
     */
    public void openFolderList() {
        Intent intent = new Intent(getActivity(), NoticeListFolderActivity.class);
        startActivityForResult(intent, REQUEST_FOLDER_LIST);
    }

    //切换来源
    private void showSourceSwitcher() {
        // Course mode offers one entry; choosing it sets noticeType and sortType to null, unlike
        // the filter methods, which set "2", and then reloads.
        List<String> popMenu = new ArrayList<>();
        popMenu.add(getString(R.string.pcenter_contents_Notice));
        final PopupList popup = new PopupList();
        popup.init(getActivity(), popMenu);
        popup.show(titleBar.tvTitle, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        popup.setOnItemClickListener(new PopupList.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                if (CommonUtils.isFastClick()) return;
                if (StringUtil.isEqual(item, getString(R.string.pcenter_contents_Notice))) {
                    showMode = 0;
                    readFilter = null;
                    noticeType = null;
                    sortType = null;
                    titleBar.tvTitle.setText(getResources().getString(R.string.pcenter_contents_Notice));
                    refresh();
                }
                popup.dismiss();
            }
        });
    }

    /**
     * Chooses the create screen's extras: course mode first, then a non-blank tag, then the normal
     * list. Each branch starts through the host activity under REQUEST_CREATE_NOTICE.
     */
    public void createNotice() {
        if (!StringUtil.isEmpty(courseId)) {
            Intent intent = new Intent(hostActivity, CreateNoticeActivity2.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("clazzList", clazzList);
            bundle.putString("courseid", courseId);
            bundle.putString("courseName", courseName);
            bundle.putInt("mFrom", 1);
            bundle.putInt("isMirror", isMirror);
            intent.putExtra("args", bundle);
            hostActivity.startActivityForResult(intent, REQUEST_CREATE_NOTICE);
        } else if (!StringUtil.isBlank(tag)) {
            Intent intent = new Intent(hostActivity, CreateNoticeActivity2.class);
            Bundle fanya = hostActivity.getIntent().getBundleExtra("extraArgs");
            if (fanya != null) {
                intent.putExtras(fanya);
            }
            hostActivity.startActivityForResult(intent, REQUEST_CREATE_NOTICE);
        } else {
            //常规通知
            Intent intent = new Intent(hostActivity, CreateNoticeActivity2.class);
            if (sendType == 1) {
                intent.putExtra("from_common", 1);
            }
            intent.putExtra(Constants.KEY_LIST_MODE, Constants.LIST_MODE_NORMAL);
            hostActivity.startActivityForResult(intent, REQUEST_CREATE_NOTICE);
        }

    }

    /**
     * Keeps this list in step with notice changes posted from anywhere. Operation 1 removes the
     * notice and lowers its folder's count, 2 marks it read, 3 moves it to the end, and 4 adjusts
     * the source and target folder counts after a move.
     */
    @Subscribe
    public void onNoticeOper(NoticeOperEvent event) {
        NoticeInfo info = event.getNotice();
        Folders f = event.getFolder();
        int noticeCount = event.getNoticeCount();
        int noReadCount = event.getNoReadCount();
        int fromFolderId = event.getFromFolderId();
        if (event.getOperation() == 1) {//删除
            if (dataList != null) {
                // deleteNotice removes the row itself and then posts this event, so in that case
                // this remove finds nothing, but the folder's notice count is still lowered by
                // one.
                dataList.remove(info);
                if (info.getFolderId() != 0) {
                    for (Parcelable p : dataList) {
                        if (p instanceof Folders) {
                            Folders f1 = (Folders) p;
                            if (f1.getId() == info.getFolderId()) {
                                f1.setNoticeCount(f1.getNoticeCount() - 1);
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                listAdapter.notifyDataSetChanged();
            }
        } else if (event.getOperation() == 2) {//已读
            markAsRead(info);
        } else if (event.getOperation() == 3) {//撤回
            if (dataList != null) {
                if (dataList.remove(info)) {
                    // Removing and adding again moves a recalled notice to the end of the list; a
                    // notice not found is not added.
                    dataList.add(info);
                }
                listAdapter.notifyDataSetChanged();
            }
        } else if (event.getOperation() == 4) {//移动
            // With a target folder, the target gains noticeCount and noReadCount and the source
            // folder loses them, each saved to the store. Example: moving 2 notices, 1 unread,
            // from folder 5 to folder 8 gives folder 8 +2/+1 and folder 5 −2/−1.
            if (f != null) {
                for (Parcelable p : dataList) {
                    if (p instanceof Folders) {
                        Folders f1 = (Folders) p;
                        if (f1.getId() == f.getId()) {
                            f1.setNoticeCount(f1.getNoticeCount() + noticeCount);
                            f1.setNoReadCount(f1.getNoReadCount() + noReadCount);
                            store.update(f1);
                        } else if (f1.getId() == fromFolderId) {
                            f1.setNoticeCount(f1.getNoticeCount() - noticeCount);
                            f1.setNoReadCount(f1.getNoReadCount() - noReadCount);
                            store.update(f1);
                        }
                    }
                }
                if (StringUtil.isEmpty(keyword) && info != null) {
                    for (Parcelable p : dataList) {
                        if (p instanceof NoticeInfo) {
                            NoticeInfo noticeInfo = (NoticeInfo) p;
                            if (info.getId() == noticeInfo.getId()) {
                                dataList.remove(info);
                                // The break is needed: removing from dataList while the for-each
                                // loop keeps iterating would throw
                                // ConcurrentModificationException.
                                break;
                            }
                        }
                    }
                }
                listAdapter.notifyDataSetChanged();
            } else {
                // Without a target folder the counts cannot be adjusted, so the whole list is
                // reloaded.
                refresh();
            }
        }
    }

    /**
     * Makes onGoToTop act once: the first matching event presses back and every later one is
     * ignored.
     */
    public boolean goToTopHandled = false;

    @Subscribe
    public void onGoToTop(GoToTopEvent event) {
        // Only acts when the event's action is 4 and this fragment is the visible one.
        if (!goToTopHandled && event.getAction() == 4 && getUserVisibleHint()) {
            goToTopHandled = true;
            hostActivity.onBackPressed();
        }
    }

    /**
     * A non-zero value is taken as a notice id and that notice gets isProcess 1; zero reloads the
     * list.
     */
    @Subscribe
    public void refreshList(IntHolder event) {
        int isShow = event.getValue();
        if (isShow != 0) {
            for (Parcelable parcelable : dataList) {
                if (!(parcelable instanceof NoticeInfo)) {
                    continue;
                }
                NoticeInfo noticeInfo = (NoticeInfo) parcelable;
                if (noticeInfo.getId() == isShow) {
                    noticeInfo.setIsProcess(1);
                    break;
                }
            }
            listAdapter.notifyDataSetChanged();
        } else {
            refresh();
        }
    }

    //刷新草稿箱草稿数量
    @Subscribe
    public void refreshNoticeDraftList(Marker event) {
        int controlLetterNoticeDraftt0 = PrefUtil.getInt(hostActivity, "controlLetterNoticeDraft", 2);
        List<NoticeInfo> list = draftStore.getAll();
//判断草稿箱是否有草稿
        if (draftStore != null && list.size() > 0) {
            if (controlLetterNoticeDraftt0 == 2) {
                if (StringUtil.isEmpty(courseId) && viewMode != 1) {
                    draftHeader.showView();
                } else {
                    draftHeader.hideView();
                }
                draftHeader.setNumber("" + list.size());
            } else {
                int draft = 0;
                for (int i = 0; i < list.size(); i++) {
                    //判断草稿是否是信件草稿
                    if (list.get(i).getSourceType() == 1000) {
                        draft++;
                    }
                }
                if (list.size() - draft > 0) {
                    draftHeader.showView();
                } else {
                    draftHeader.hideView();
                }
                draftHeader.setNumber("" + (list.size() - draft));
            }
        } else {
            draftHeader.hideView();
        }
        listAdapter.notifyDataSetChanged();

    }

    /**
     * Every source type gets the same confirm dialog, and confirming calls recallNotice. The
     * dialog is registered with PopupManager after it is shown.
     */
    @Override
    public void onRecall(NoticeInfo notice) {
        if (notice.getSourceType() == 1000) {
            CommonDialog dialog = new CommonDialog(getActivity());
            dialog.setMessage(getString(R.string.message_notice_recall_message))
                    .setPositiveButton(getString(R.string.message_notice_recall), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            recallNotice(notice);
                        }
                    }).setNegativeButton(getString(R.string.comment_cancle), null);
            dialog.show();
            PopupManager.getInstance().register(dialog);
        } else if (notice.getSourceType() == 4000) {
            CommonDialog dialog = new CommonDialog(getActivity());
            dialog.setMessage(getString(R.string.message_notice_recall_message))
                    .setPositiveButton(getString(R.string.message_notice_recall), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            recallNotice(notice);
                        }
                    }).setNegativeButton(getString(R.string.comment_cancle), null);
            dialog.show();
            PopupManager.getInstance().register(dialog);
        } else {
            CommonDialog dialog = new CommonDialog(getActivity());
            dialog.setMessage(getString(R.string.message_notice_recall_message))
                    .setPositiveButton(getString(R.string.message_notice_recall), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            recallNotice(notice);
                        }
                    }).setNegativeButton(getString(R.string.comment_cancle), null);
            dialog.show();
            PopupManager.getInstance().register(dialog);
        }

    }

    /**
     * Pins a notice on the server. It first closes any swiped row, and stops with a toast when
     * offline or with a login prompt for guests. The old loader is destroyed because initLoader
     * reuses an existing loader with the same id and would ignore the new bundle.
     */
    @Override
    public void onStick(NoticeInfo notice) {
        listView.closeOpenedItems();
        if (!UserAgentHolder.isNetworkAvailable(hostActivity)) {
            ToastUtil.showNoNetwork(hostActivity);
            return;
        }
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().ensureLoggedIn();
            return;
        }
        try {
            loaderManager.destroyLoader(LOADER_SET_TOP);
            reloadView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            String url = NoteUrls.getNoticeTopUrl(hostActivity, notice.getId(), notice.getIdCode());
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            // The bundle's "url" entry is what DepDataLoader loads; SetTopLoaderCallback keeps the
            // notice so its row can be moved when the result arrives.
            loaderManager.initLoader(LOADER_SET_TOP, bundle, new SetTopLoaderCallback(notice));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same checks and loader steps as onStick, under LOADER_CANCEL_TOP; on success the whole list
     * is reloaded rather than moving the row.
     */
    @Override
    public void onUnstick(NoticeInfo notice) {
        listView.closeOpenedItems();
        if (!UserAgentHolder.isNetworkAvailable(hostActivity)) {
            ToastUtil.showNoNetwork(hostActivity);
            return;
        }
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().ensureLoggedIn();
            return;
        }
        try {
            loaderManager.destroyLoader(LOADER_CANCEL_TOP);
            reloadView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            String url = NoteUrls.getNoticeCancelTopUrl(hostActivity, notice.getId(), notice.getIdCode());
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            loaderManager.initLoader(LOADER_CANCEL_TOP, bundle, new CancelTopLoaderCallback(notice));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The move screen gets the notice, the current keyword and the notice's folder id. Its result
     * is handled under REQUEST_MOVE_NOTICE, where folder counts change by one.
     */
    @Override
    public void onMove(NoticeInfo notice) {
        Intent intent = new Intent(hostActivity, MoveNoticeFolderActivity.class);
        intent.putExtra("noticeInfo", notice);
        intent.putExtra("kw", keyword);
        intent.putExtra("folderId", notice.getFolderId());
        startActivityForResult(intent, REQUEST_MOVE_NOTICE);
    }

    /**
     * Same guards and loader steps as onStick under LOADER_RECALL; RecallLoaderCallback marks the
     * notice and reloads the list.
     */
    public void recallNotice(NoticeInfo notice) {
        listView.closeOpenedItems();
        if (!UserAgentHolder.isNetworkAvailable(hostActivity)) {
            ToastUtil.showNoNetwork(hostActivity);
            return;
        }
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().ensureLoggedIn();
            return;
        }
        try {
            loaderManager.destroyLoader(LOADER_RECALL);
            reloadView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            String url = NoteUrls.getNoticeRecallUrl(hostActivity, notice.getId(), notice.getIdCode());
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            loaderManager.initLoader(LOADER_RECALL, bundle, new RecallLoaderCallback(notice));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unpins a folder with flag 0 in the top URL, the same URL onStickFolder builds with 1. On
     * success the whole list is reloaded instead of repositioning the folder locally.
     */
    @Override
    public void onUnstickFolder(final Folders folder) {
        listView.closeOpenedItems();
        if (!UserAgentHolder.isNetworkAvailable(hostActivity)) {
            ToastUtil.showNoNetwork(hostActivity);
            return;
        }
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().ensureLoggedIn();
            return;
        }
        String url = NoteUrls.getFolderTopUrl(hostActivity, folder.getUuid(), "", 0);
        new GetDataTask<Folders>(hostActivity, url, Folders.class, new AsyncTaskListener() {
            @Override
            public void onPostExecute(Object result) {
                TData<Folders> f = (TData<Folders>) result;
                if (f.getResult() == 1) {
                    refresh();
                } else {
                    ToastUtil.show(hostActivity, f.getErrorMsg());
                }
            }
        }).execute();
    }

    /**
     * On success the folder is marked pinned and moved to index 0, ahead of every other folder.
     */
    @Override
    public void onStickFolder(final Folders folder) {//置顶
        listView.closeOpenedItems();
        if (!UserAgentHolder.isNetworkAvailable(hostActivity)) {
            ToastUtil.showNoNetwork(hostActivity);
            return;
        }
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().ensureLoggedIn();
            return;
        }
        String url = NoteUrls.getFolderTopUrl(hostActivity, folder.getUuid(), "", 1);
        new GetDataTask<Folders>(hostActivity, url, Folders.class, new AsyncTaskListener() {
            @Override
            public void onPostExecute(Object result) {
                TData<Folders> f = (TData<Folders>) result;
                if (f.getResult() == 1) {
                    folder.setTop(1);
                    dataList.remove(folder);
                    dataList.add(0, folder);
                    listAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.show(hostActivity, f.getErrorMsg());
                }
            }
        }).execute();
    }

    @Override
    public void onEditFolder(Folders folder) {//编辑
        listView.closeOpenedItems();
        Intent intent = new Intent(getActivity(), NoticeListFolderActivity.class);
        intent.putExtra("noticeFolder", folder);
        startActivityForResult(intent, REQUEST_FOLDER_EDIT);
    }

    /**
     * A folder with no notices is deleted at once; one with notices first asks for confirmation.
     */
    @Override
    public void onDeleteFolder(final Folders folder) {
        if (folder == null) return;
        if (folder.getNoticeCount() == 0) {//为0，直接删除，不弹出dialog
            deleteFolder(folder);
        } else {
            new CommonDialog(hostActivity).
                    setMessage(getString(R.string.pcenter_folder_delete))
                    .setNegativeButton(getString(R.string.comment_cancle), null)
                    .setPositiveButton(getString(R.string.delete_resource), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    deleteFolder(folder);
                                }
                            }
                    ).show();
        }

    }

    //删除文件夹
    private void deleteFolder(final Folders folder) {
        listView.closeOpenedItems();
        if (!UserAgentHolder.isNetworkAvailable(hostActivity)) {
            ToastUtil.showNoNetwork(hostActivity);
            return;
        }
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().ensureLoggedIn();
            return;
        }
        String url = NoteUrls.getFolderDeleteUrl(hostActivity, folder.getUuid(), "");
        new GetDataTask<Folders>(hostActivity, url, Folders.class, new AsyncTaskListener() {
            @Override
            public void onPostExecute(Object obj) {
                TData<Folders> f = (TData<Folders>) obj;
                if (f.getResult() == 1) {
                    if (dataList != null) {
                        dataList.remove(folder);
                        listAdapter.notifyDataSetChanged();
                        store.delete("" + folder.getId());
                    }
                    unreadCounter.reduceUnreadCount(3, folder.getNoReadCount());
                } else {
                    ToastUtil.show(hostActivity, f.getErrorMsg());
                }
            }
        }).execute();
    }

    /**
     * All three source types show the same confirm dialog and call deleteNotice.
     */
    @Override
    public void onDelete(final NoticeInfo notice) {
        if (notice.getSourceType() == 1000) {
            new CommonDialog(hostActivity).
                    setMessage(getString(R.string.message_notice_delete_message))
                    .setNegativeButton(getString(R.string.comment_cancle), null)
                    .setPositiveButton(getString(R.string.delete_resource), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    deleteNotice(notice);
                                }
                            }
                    ).show();
        } else if (notice.getSourceType() == 4000) {
            new CommonDialog(hostActivity).
                    setMessage(getString(R.string.message_notice_delete_message))
                    .setNegativeButton(getString(R.string.comment_cancle), null)
                    .setPositiveButton(getString(R.string.delete_resource), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    deleteNotice(notice);
                                }
                            }
                    ).show();
        } else {
            new CommonDialog(hostActivity).
                    setMessage(getString(R.string.message_notice_delete_message))
                    .setNegativeButton(getString(R.string.comment_cancle), null)
                    .setPositiveButton(getString(R.string.delete_resource), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    deleteNotice(notice);
                                }
                            }
                    ).show();

        }


    }

    /**
     * Marks matching rows read and copies the new read count. Folders lead the list, so the folder
     * check runs before the notice row is marked and isReadInList still sees the state from before
     * this call. Example: folder 7 with 4 unread and an unread notice in it drops to 3.
     */
    public void markAsRead(NoticeInfo notice) {
        for (Parcelable p : dataList) {
            if (p instanceof NoticeInfo) {
                NoticeInfo noticeInfo = (NoticeInfo) p;
                if (noticeInfo.getId() == notice.getId()) {
                    noticeInfo.setIsread(1);
                    noticeInfo.setCount_read(notice.getCount_read());
                }
            } else {
                // A notice read now inside a folder lowers that folder's unread count by one; one
                // already read in the list changes nothing.
                if (notice.getFolderId() != 0 && p instanceof Folders && !isReadInList(notice)) {
                    Folders folder = (Folders) p;
                    if (folder.getId() == notice.getFolderId()) {//属于一个文件夹，进行标记
                        folder.setNoReadCount(folder.getNoReadCount() - 1);
                    }
                }
            }
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Returns false for a notice not in the list (index −1), so such a notice still lowers its
     * folder's unread count.
     */
    private boolean isReadInList(NoticeInfo notice) {
        int index = dataList.indexOf(notice);
        return index >= 0 && ((NoticeInfo) dataList.get(index)).getIsread() == 1;
    }

    /**
     * Deletes one notice through GetMsgTask. On success it removes the row, broadcasts the unread
     * update action, posts delete event 1 and removes the local copy. The toast uses the server's
     * message, or a default picked by sourceType when that message is empty.
     */
    public void deleteNotice(final NoticeInfo notice) {
        listView.closeOpenedItems();
        if (!UserAgentHolder.isNetworkAvailable(hostActivity)) {
            ToastUtil.showNoNetwork(hostActivity);
            return;
        }
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().ensureLoggedIn();
            return;
        }
        GetMsgTask task = new GetMsgTask();
        String url = NoteUrls.getNoticeDeleteUrl(hostActivity, notice.getId());
        task.setListener(new AsyncTaskListener() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
                super.onPostExecute(result);
                TMsg t = (TMsg) result;
                if (t != null) {
                    String msg;
                    if (t.getResult() == 1) {
                        msg = (String) t.getMsg();
                        if (StringUtil.isEmpty(msg)) {
                            if (notice.getSourceType() == 1000) {
                                msg = "删除信件成功";
                            } else if (notice.getSourceType() == 4000) {
                                msg = "删除审批成功";
                            } else {
                                msg = "删除通知成功";
                            }
                        }
                        if (dataList != null) {
                            dataList.remove(notice);
                            listAdapter.notifyDataSetChanged();
                        }
                        hostActivity.sendBroadcast(new Intent(AppConstants.ACTION_PREFIX + "updateUnreadMsg"));
                        EventBus.getDefault().post(new NoticeOperEvent(notice, 1));
                        noticeStore.delete("" + notice.getId());
                    } else {
                        msg = t.getErrorMsg();
                        if (StringUtil.isEmpty(msg)) {
                            if (notice.getSourceType() == 1000) {
                                msg = "删除信件失败";
                            } else if (notice.getSourceType() == 4000) {
                                msg = "删除审批失败";
                            } else {
                                msg = "删除通知失败";
                            }
                        }
                    }
                    ToastUtil.show(hostActivity, msg);
                }
                // Hides the spinner in every case, including a null result, where no toast is
                // shown.
                loadingView.setVisibility(View.GONE);
            }
        });
        task.execute(url);
    }

    /**
     * Applies results from child screens. Where an OK result reads extras, data is used without a
     * null check, so those screens must return an Intent. Only the create branch allows data to be
     * null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_NOTICE_DETAIL && resultCode == Activity.RESULT_OK) {
            // The returned copy replaces the old row at the same index, so the row keeps its
            // place; only the first notice with that id is replaced.
            NoticeInfo noticeInfo = data.getParcelableExtra("notice");
            if (noticeInfo != null) {
                for (int i = 0; i < dataList.size(); i++) {
                    Object item = dataList.get(i);
                    if (item instanceof NoticeInfo && ((NoticeInfo) item).getId() == noticeInfo.getId()) {
                        dataList.remove(i);
                        dataList.add(i, noticeInfo);
                        listAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        } else if (requestCode == REQUEST_FOLDER_LIST && resultCode == Activity.RESULT_OK) {//创建文件夹
            // Puts a new folder before the first unpinned folder or first notice, whichever comes
            // first. Example: [pinned F1, F2, N1] gives index 1, so it lands after the pinned
            // folders. If neither is found it is appended.
            Folders f = data.getParcelableExtra("folders");
            boolean isScare = false;
            for (int i = 0; i < dataList.size(); i++) {
                Object object = dataList.get(i);
                if (object instanceof Folders) {
                    Folders folders = (Folders) object;
                    if (folders.getTop() == 0) {
                        dataList.add(i, f);
                        isScare = true;
                        listAdapter.notifyDataSetChanged();
                        break;
                    } else {
                        continue;
                    }
                } else if (object instanceof NoticeInfo) {
                    dataList.add(i, f);
                    isScare = true;
                    listAdapter.notifyDataSetChanged();
                    break;
                }
            }
            if (!isScare) {
                dataList.add(f);
                listAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_BATCH_EDIT && resultCode == Activity.RESULT_OK) {//批量编辑
            // Reloads only when the "isRefreshed" preference is 2, which is also its default when
            // unset.
            int isRefreshed = PrefUtil.getInt(hostActivity, "isRefreshed", 2);
            if (isRefreshed == 2) {
                refresh();
            }
        } else if (requestCode == REQUEST_MOVE_NOTICE) {//移动
            if (resultCode == Activity.RESULT_OK) {
                // folderId is the folder the notice left and folder is the target; folder must be
                // non-null because its id is read for every folder row.
                int fromFolderId = data.getIntExtra("folderId", 0);
                NoticeInfo noticeInfo = data.getParcelableExtra("noticeInfo");
                Folders folder = data.getParcelableExtra("folder");
                if (noticeInfo != null) {
                    for (int i = 0; i < dataList.size(); i++) {
                        Object object = dataList.get(i);
                        if (object instanceof Folders) {
                            Folders f = (Folders) object;
                            // The notice leaves its folder for the target: both counts move by one.
                            int sign = folder.getId() == f.getId() ? 1 : fromFolderId == f.getId() ? -1 : 0;
                            if (sign != 0) {
                                f.setNoticeCount(f.getNoticeCount() + sign);
                                // Unread counts move only for a notice still unread, so moving a
                                // read notice changes only the notice counts.
                                if (noticeInfo.getIsread() == 0) {
                                    f.setNoReadCount(f.getNoReadCount() + sign);
                                }
                                store.update(f);
                                listAdapter.notifyDataSetChanged();
                            }
                        } else if (object instanceof NoticeInfo) {
                            NoticeInfo no = (NoticeInfo) object;
                            // The moved notice leaves the list only outside search results; the
                            // break stops the loop at that removal, so folders after it are not
                            // checked.
                            if (no.getId() == noticeInfo.getId() && StringUtil.isEmpty(keyword)) {
                                dataList.remove(i);
                                listAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                    // The notice returned by the move screen is written to the local store whether
                    // or not a row was removed.
                    noticeStore.update(noticeInfo);
                }

            }
        } else if (requestCode == REQUEST_FOLDER_EDIT && resultCode == Activity.RESULT_OK) {//更新
            // Only the folder name is copied from the edited folder; counts and pin state stay as
            // they were.
            Folders f = data.getParcelableExtra("folders");
            for (int i = 0; i < dataList.size(); i++) {
                Object object = dataList.get(i);
                if (object instanceof Folders) {
                    Folders folder = (Folders) object;
                    if (f.getId() == folder.getId()) {
                        folder.setFolderName(f.getFolderName());//改名称
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (requestCode == REQUEST_NOTICE_DRAFT && resultCode == Activity.RESULT_OK) {//选择草稿箱
            // Same draft counting rule as refreshNoticeDraftList, but with mode flag 2 the header
            // is shown here even in course mode.
            int controlletternoticedraft1 = PrefUtil.getInt(hostActivity, "controlLetterNoticeDraft", 2);
            List<NoticeInfo> list = draftStore.getAll();
//判断草稿箱是否有草稿
            if (draftStore != null && list.size() > 0) {
                if (controlletternoticedraft1 == 2) {
                    draftHeader.showView();
                    draftHeader.setNumber("" + list.size());
                } else {
                    int draft = 0;
                    for (int i = 0; i < list.size(); i++) {
                        //判断草稿是否是信件草稿
                        if (list.get(i).getSourceType() == 1000) {
                            draft++;
                        }
                    }
                    if (list.size() - draft > 0) {
                        draftHeader.showView();
                    } else {
                        draftHeader.hideView();
                    }
                    draftHeader.setNumber("" + (list.size() - draft));

                }
            } else {
                draftHeader.hideView();
            }
            listAdapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_CREATE_NOTICE) {
            // data may be null here, unlike the other branches. A returned notice updates the sent
            // header time and saves it as "SendNoticeTime" for the local fallback; the header row
            // appears only if no search has been made.
            NoticeInfo sent = data == null ? null : (NoticeInfo) data.getParcelableExtra("notice");
            if (sent != null) {// 发出的通知：刚发送的时间
                String time = TimeUtil.formatTime(sent.getInsertTime(), getContext());
                sendNoticeHeader.setTvTime(time);
                PrefUtil.putString(hostActivity, "SendNoticeTime", time);
                if (keywordFlag != 1) {
                    sendNoticeHeader.showItem();
                }
            }
            int controlletternoticedraft2 = PrefUtil.getInt(hostActivity, "controlLetterNoticeDraft", 2);
            List<NoticeInfo> list = draftStore.getAll();
            if (draftStore != null && list.size() > 0) {
                if (controlletternoticedraft2 == 2) {
                    if (!StringUtil.isEmpty(courseId) || viewMode == 1) {
                        draftHeader.hideView();
                    } else {
                        draftHeader.showView();
                    }
                    draftHeader.setNumber("" + list.size());
                } else {
                    int draft = 0;
                    for (int i = 0; i < list.size(); i++) {
                        //判断草稿是否是信件草稿
                        if (list.get(i).getSourceType() == 1000) {
                            draft++;
                        }
                    }
                    if (list.size() - draft > 0) {
                        draftHeader.showView();
                    } else {
                        draftHeader.hideView();
                    }
                    draftHeader.setNumber("" + (list.size() - draft));
                }

            } else {
                draftHeader.hideView();
            }
            listAdapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_SEND_NOTICE) {
            // Clears the sent flag after the sent list closes, so later local loads show the main
            // list.
            PrefUtil.putInt(hostActivity, "sendNoticeId", 0);
        }

    }

    /**
     * Turns a response into one list for the base class. On success it builds a fresh
     * TDataListLastId and adds folders (first page only, no keyword), then pinned notices, then
     * regular notices. That order keeps folders at the front, which the pin and folder insert code
     * relies on. On failure it builds the page from the local stores.
     */
    @Override
    public void parseResult(Result r) {
        // Fills r with a TNoticeData; after that r's data is replaced by the flattened result.
        DataParser.parseObject(getActivity(), r, TNoticeData.class);
        TDataListLastId<NoticeInfo> result = new TDataListLastId<>();
        int s = r.getStatus();
        if (s == 1) {//取最新的通知
            TNoticeData data = (TNoticeData) r.getData();
            r.setData(result);
            TListLastId<NoticeInfo> notice = new TListLastId<>();
            result.setData(notice);
            // Folders and the sent header come only with the first page, when lastId is empty;
            // later pages add notices only.
            if (StringUtil.isEmpty(lastId)) {//我发送的且加文件夹放置头部
                mySendNotice = data.getMySendNotice();
                folderList = data.getFolders();
                if (folderList != null) {
                    // Folders are neither saved nor listed during a search.
                    if (StringUtil.isEmpty(keyword)) {//进行保存
                        addFolders(folderList, notice);
                        store.saveAll(folderList);
                    }
                }
                if (mySendNotice == null) {//不显示发出的通知
                    sendNoticeHeader.hideItem();
                    PrefUtil.putString(hostActivity, "SendNoticeTime", "");
                } else {
                    if (keywordFlag == 1) {
                        sendNoticeHeader.hideItem();
                    } else {
                        sendNoticeHeader.showItem();
                    }
                    sendNoticeHeader.setTvTime(TimeUtil.formatTime(mySendNotice.getInsertTime(), getContext()));
                    PrefUtil.putString(hostActivity, "SendNoticeTime", TimeUtil.formatTime(mySendNotice.getInsertTime(), getContext()));

                }
            }
            // Draft count refresh on every page. With mode flag 2 only the number changes; other
            // flags also decide visibility, leaving out sourceType 1000 drafts.
            int controlletternoticedraft3 = PrefUtil.getInt(hostActivity, "controlLetterNoticeDraft", 2);
            List<NoticeInfo> list = draftStore.getAll();
            //草稿箱控制
            if (controlletternoticedraft3 == 2) {
                draftHeader.setNumber("" + list.size());
            } else {
                int draft = 0;
                for (int i = 0; i < list.size(); i++) {
                    //判断草稿是否是信件草稿
                    if (list.get(i).getSourceType() == 1000) {
                        draft++;
                    }
                }
                if (list.size() - draft > 0) {
                    draftHeader.showView();
                } else {
                    draftHeader.hideView();
                }
                draftHeader.setNumber("" + (list.size() - draft));
            }
            List<NoticeInfo> tops = data.getTopNotices();
            // addTopNotices sets top to 1 on each server object, and tempTops below is the same
            // list, so the stored copies carry top 1.
            addTopNotices(tops, notice);
            List<NoticeInfo> tempTops = data.getTopNotices();
            if (tempTops != null) {
                // Stores trimmed copies with toNames turned into a JSON string in toNamesStr; the
                // local fallback turns it back into a list for sent notices.
                List<NoticeInfo> temps = new ArrayList<>();
                for (NoticeInfo temp : tempTops) {
                    if (temp != null) {
                        NoticeInfo newTemp = new NoticeInfo();
                        Gson gson = GsonProvider.getGson();
                        String tempToname = gson.toJson(temp.getToNames());
                        newTemp.setToNamesStr(tempToname);
                        newTemp.setId(temp.getId());
                        newTemp.setLogo(temp.getLogo());
                        newTemp.setTitle(temp.getTitle());
                        newTemp.setContent(temp.getContent());
                        newTemp.setCreaterPuid(temp.getCreaterPuid());
                        newTemp.setCreaterName(temp.getCreaterName());
                        newTemp.setInsertTime(temp.getInsertTime());
                        newTemp.setSourceType(temp.getSourceType());
                        newTemp.setIdCode(temp.getIdCode());
                        newTemp.setSend_sign(temp.getSend_sign());
                        newTemp.setTop(temp.getTop());
                        newTemp.setIsread(temp.getIsread());
                        newTemp.setCount_read(temp.getCount_read());
                        newTemp.setCount_all(temp.getCount_all());
                        newTemp.setFolderId(temp.getFolderId());
                        newTemp.setLetterMode(temp.getLetterMode());
                        temps.add(newTemp);
                    }
                }

                noticeStore.saveAll(temps);
            }
            Notices data0 = data.getNotices();
            if (data0 != null) {
                List<NoticeInfo> list0 = data0.getList();//根据lastid 进行加载
                // The server's lastGetId becomes the paging key the base class sends as lastId for
                // the next page.
                notice.setLastValue("" + data0.getLastGetId());
                addNotices(list0, notice);
                if (list0 != null) {
                    List<NoticeInfo> temps = new ArrayList<>();
                    for (NoticeInfo temp : list0) {
                        if (temp != null) {
                            NoticeInfo newTemp = new NoticeInfo();
                            Gson gson = GsonProvider.getGson();
                            String tempToname = gson.toJson(temp.getToNames());
                            newTemp.setToNamesStr(tempToname);
                            newTemp.setId(temp.getId());
                            newTemp.setLogo(temp.getLogo());
                            newTemp.setTitle(temp.getTitle());
                            newTemp.setContent(temp.getContent());
                            newTemp.setCreaterPuid(temp.getCreaterPuid());
                            newTemp.setCreaterName(temp.getCreaterName());
                            newTemp.setInsertTime(temp.getInsertTime());
                            newTemp.setSourceType(temp.getSourceType());
                            newTemp.setIdCode(temp.getIdCode());
                            newTemp.setSend_sign(temp.getSend_sign());
                            newTemp.setTop(temp.getTop());
                            newTemp.setIsread(temp.getIsread());
                            newTemp.setCount_read(temp.getCount_read());
                            newTemp.setCount_all(temp.getCount_all());
                            newTemp.setFolderId(temp.getFolderId());
                            newTemp.setLetterMode(temp.getLetterMode());
                            temps.add(newTemp);
                        }
                    }

                    noticeStore.saveAll(temps);
                }
            }

            // The empty tip text depends on showMode: 0 to 4 each have their own message, and any
            // other mode keeps the text set by showEmptyTip.
            if (dataList.isEmpty()) {
                showEmptyTip(r.getMessage());
                if (showMode == 0) {
                    emptyView.setTipText("暂无内容");
                } else if (showMode == 1) {
                    emptyView.setTipText("暂无通知");
                } else if (showMode == 2) {
                    emptyView.setTipText("暂无信件");
                } else if (showMode == 3) {
                    emptyView.setTipText("暂无审批");
                } else if (showMode == 4) {
                    emptyView.setTipText("暂无未读");
                }
            }

            result.setResult(1);
        } else {//取本地的
            // No-cache mode and two missing stores both end as a failed result. When both stores
            // are empty no branch runs and result is not set.
            if (listMode == Constants.LIST_MODE_NO_CACHE) {
                result.setResult(0);
            } else if (store == null && noticeStore == null) {//全部加载失败
                result.setResult(0);
                //本地库有存文件夹和完整通知
            } else if ((store.getAll() == null || store.getAll().size() == 0)
                    && (noticeStore.getList(lastId) == null || noticeStore.getList(lastId).size() == 0)) {

            } else {
                List<Parcelable> temp = new ArrayList<>();

                List<Folders> folders = null;
                List<NoticeInfo> notices = null;
                folders = store.getAll();
                // Folders join the local page only on the first page, outside a folder, outside
                // the sent list and with no keyword.
                sendNoticeFlag = PrefUtil.getInt(hostActivity, "sendNoticeId", 0);
                if (StringUtil.isEmpty(lastId) && folderId == 0 && sendNoticeFlag == 0 && StringUtil.isEmpty(keyword)) {
                    temp.addAll(folders);
                }
                if (showMode == 0) {//全部
                    // In the all mode a folder id shows that folder's notices; otherwise the sent
                    // flag chooses sent notices, searched with type "1" when there is a keyword,
                    // or the main list, searched with type "0".
                    if (folderId != 0) {
                        sendNoticeHeader.hideItem();
                        notices = noticeStore.getByFolder(lastId, folderId);//文件夹中的通知列表
                    } else {//没有文件夹id
                        if (sendNoticeFlag == 1) {//发出的通知
                            sendNoticeHeader.hideItem();
                            if (StringUtil.isEmpty(keyword)) {
                                notices = noticeStore.getSent(lastId);
                            } else {
                                notices = noticeStore.search(keyword, "1", lastId);
                            }
                            if (notices != null) {
                                List<NoticeInfo> newToName = new ArrayList<>();
                                newToName.addAll(notices);
                                for (NoticeInfo noticeInfoo : newToName) {
                                    if (noticeInfoo != null) {
                                        // TypeToken keeps the generic list type so Gson decodes
                                        // the stored JSON string into a List of String.
                                        Type type = new TypeToken<ArrayList<String>>() {
                                        }.getType();
                                        Gson gson = GsonProvider.getGson();
                                        String newTo = noticeInfoo.getToNamesStr();
                                        List<String> toNames = gson.fromJson(newTo, type);
                                        noticeInfoo.setToNames(toNames);
                                    }
                                }
                                notices.clear();
                                notices.addAll(newToName);
                            }
                        } else {
                            if (StringUtil.isEmpty(keyword)) {
                                notices = noticeStore.getList(lastId);
                            } else {
                                notices = noticeStore.search(keyword, "0", lastId);
                            }
                        }

                    }


                } else if (showMode == 1) {//通知
                    // Modes 1 to 3 ask the store for sourceType 0, 1000 or 4000; mode 4 asks for
                    // notices whose read state is 0.
                    notices = noticeStore.getBySourceType(lastId, 0);
                } else if (showMode == 2) {//信件
                    notices = noticeStore.getBySourceType(lastId, 1000);
                } else if (showMode == 3) {//审批
                    notices = noticeStore.getBySourceType(lastId, 4000);
                } else if (showMode == 4) {//未读
                    notices = noticeStore.getByReadState(lastId, 0);
                } else if (showMode == 10) {
                    sendNoticeHeader.hideItem();
                    if (StringUtil.isEmpty(keyword)) {
                        notices = noticeStore.getSent(lastId);
                    } else {
                        if (folderId != 0) {
                            notices = noticeStore.search(keyword, "0", lastId);
                        } else {
                            notices = noticeStore.search(keyword, "1", lastId);
                        }
                    }

                }
                if (notices != null) {
                    temp.addAll(notices);
                }

                TListLastId id = new TListLastId<>();
                List ls = id.getList();
                if (ls == null) {
                    ls = new ArrayList<>();
                    id.setList(ls);
                }
                // The last local notice's id is used as the paging key for the next local page; an
                // empty page leaves it unset.
                if (notices != null && notices.size() != 0) {
                    id.setLastValue("" + notices.get(notices.size() - 1).getId());
                }
                ls.addAll(temp);
                result.setData(id);
                // Status 1 makes the base class treat the local page as a successful load.
                r.setData(result);
                r.setStatus(1);

                // Sent header time comes from the value saved on the server path; an empty string
                // means no sent notice, so the header row is hidden.
                String SendNoticeTime = PrefUtil.getString(hostActivity, "SendNoticeTime", "");
                sendNoticeHeader.setTvTime(SendNoticeTime);
                if (StringUtil.isEmpty(SendNoticeTime)) {// 没有发出的通知
                    sendNoticeHeader.hideItem();
                }


                //草稿箱控制(对数据的展示进行过滤)
                int controlletternoticedraft4 = PrefUtil.getInt(hostActivity, "controlLetterNoticeDraft", 2);
                List<NoticeInfo> list = draftStore.getAll();
                if (controlletternoticedraft4 == 2) {
                    draftHeader.setNumber("" + list.size());
                } else {
                    int draft = 0;
                    for (int i = 0; i < list.size(); i++) {
                        //判断草稿是否是信件草稿
                        if (list.get(i).getSourceType() == 1000) {
                            draft++;
                        }
                    }
                    if (list.size() - draft > 0) {
                        draftHeader.showView();
                    } else {
                        draftHeader.hideView();
                    }
                    draftHeader.setNumber("" + (list.size() - draft));
                }
            }
        }
    }

    /**
     * Null-safe wrapper: a missing server list adds nothing.
     */
    public void addNotices(List<NoticeInfo> notices, TListLastId<NoticeInfo> results) {
        if (notices == null) return;
        addItems(notices, results);
    }

    public void addFolders(List<Folders> folders, TListLastId<NoticeInfo> results) {
        if (folders == null) return;
        addItems(folders, results);
    }

    /**
     * Marks every pinned notice top = 1 before adding it, changing the server objects themselves.
     */
    public void addTopNotices(List<NoticeInfo> tops, TListLastId<NoticeInfo> results) {
        if (tops == null) return;
        for(int i=0;i<tops.size();i++) {
            tops.get(i).setTop(1);
        }
        addItems(tops, results);
    }

    /**
     * Creates the results list on first use, then appends. The raw type lets folders go into a
     * TListLastId declared for NoticeInfo.
     */
    public void addItems(List<? extends Parcelable> items, TListLastId results) {
        List ls = results.getList();
        if (ls == null) {
            ls = new ArrayList<>();
            results.setList(ls);
        }
        ls.addAll(items);
    }


    /**
     * Clears rows before the base search so old rows do not mix with results, and stores the
     * keyword first because getUrl reads it.
     */
    @Override
    public void search(String keyword) {
        dataList.clear();
        this.keyword = keyword;
        super.search(keyword);
    }

    /**
     * Builds the request URL. Course mode goes first, with a search URL when a keyword is set; the
     * course id is sent with a "courseId" prefix. Otherwise a non-null keyword gives a search URL
     * and null gives the normal list URL.
     */
    @Override
    protected String getUrl(String lastId, int times) {
        if (!StringUtil.isEmpty(courseId)) {
            if (!StringUtil.isEmpty(keyword)) {
                return NoteUrls.getCourseNoticeSearchUrl(hostActivity, null, 10, keyword, "courseId" + courseId, 30, null, 0, times, lastId);
            }
            if (clazzList == null) {
                return NoteUrls.getCourseNoticeListUrl(hostActivity, "2", "courseId" + courseId, lastId, times);
            } else {
                return NoteUrls.getCourseNoticeListUrl(hostActivity, "1", "courseId" + courseId, lastId, times);
            }
        }

        if (keyword != null) {//搜索
            // Re-derives the filter fields from showMode before searching. Example: showMode 2
            // gives sourceType "1000" and readFilter null; showMode 0 and 4 keep the current
            // sourceType. Both showMode 0 branches set the same values.
            if (showMode == 0) {
                if (!StringUtil.isEmpty(courseId)) {//判断有课程ID进入此页面

                    readFilter = null;
                    sortType = "2";
                } else {
                    readFilter = null;
                    sortType = "2";
                }

            } else if (showMode == 1) {
                readFilter = null;
                sortType = "2";
                sourceType = "0";
            } else if (showMode == 2) {
                readFilter = null;
                sortType = "2";
                sourceType = "1000";
            } else if (showMode == 3) {
                readFilter = null;
                sortType = "2";
                sourceType = "4000";
            } else if (showMode == 4) {
                readFilter = "0";
                sortType = "2";
            }
            // Search hides both headers and sets keywordFlag, which keeps the sent header hidden
            // afterwards.
            sendNoticeHeader.hideItem();//搜索时的情况不用显示发出的通知
            draftHeader.hideView();//搜索时的情况不用显示草稿箱
            keywordFlag = 1;//进行了搜索
            return NoteUrls.getNoticeSearchUrl(hostActivity, sortType, 10, keyword, tag, 30, null, 0, times, lastId, readFilter, sourceType, orderFlag);

        } else {
            // readFilter, noticeType and sourceType come from the last filter chosen; orderFlag is
            // passed through unchanged.
            return NoteUrls.getNoticeListUrl(hostActivity, lastId, noticeType, sourceType, orderFlag, 0, times, readFilter);
        }

    }

    /**
     * Inserts a folder created on another screen, using the same position rule as the
     * REQUEST_FOLDER_LIST branch; nothing happens while one folder is shown.
     */
    @Subscribe
    public void onCreateNoticeFolder(CreateNoticeFolderEvent event) {
        if (folderId != 0) return;
        Folders f = event.getFolder();
        // A folder already present is not inserted twice; with no unpinned folder or notice to
        // go before, it goes at the end.
        if (dataList.contains(f)) {
            return;
        }
        int at = dataList.size();
        for (int i = 0; i < dataList.size(); i++) {
            Object obj = dataList.get(i);
            if (obj instanceof Folders) {
                Folders folders = (Folders) obj;
                if (folders.getTop() == 0) {
                    at = i;
                    break;
                }
            } else if (obj instanceof NoticeInfo) {
                at = i;
                break;
            }
        }
        dataList.add(at, f);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Folder selection needs no action in this list.
     */
    @Override
    public void onFolderSelected(Folders folder) {
    }

    /**
     * Loader callback for pinning one notice. It builds a DepDataLoader only for LOADER_SET_TOP
     * and returns null for any other id.
     */
    public final class SetTopLoaderCallback implements LoaderManager.LoaderCallbacks<TData<NoticeInfo>> {

        private NoticeInfo notice;

        public SetTopLoaderCallback(NoticeInfo notice) {
            this.notice = notice;
        }

        @Override
        public Loader<TData<NoticeInfo>> onCreateLoader(int id, Bundle args) {
            Loader<TData<NoticeInfo>> loader = null;
            if (id == LOADER_SET_TOP) {
                loader = new DepDataLoader<>(hostActivity, args, NoticeInfo.class, false);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TData<NoticeInfo>> loader, TData<NoticeInfo> result) {
            onSetTopResult(loader, result);
        }

        @Override
        public void onLoaderReset(Loader<TData<NoticeInfo>> loader) {
        }

        /**
         * Destroys the loader first so the next pin starts a new load, and hides the spinner. On
         * success the notice is marked pinned and moved to just after the folders; otherwise the
         * server's error is shown.
         */
        public void onSetTopResult(Loader<TData<NoticeInfo>> loader, TData<NoticeInfo> result) {
            loaderManager.destroyLoader(LOADER_SET_TOP);
            loadingView.setVisibility(View.GONE);
            if (result.getResult() == 1) {
                if (dataList != null) {
                    notice.setTop(1);
                    dataList.remove(notice);

                    // A newly pinned notice goes directly after the folders, which lead the list.
                    // For example, with 3 folders it is inserted at index 3. With no folders in
                    // the list the index is 0.
                    int folderSize = 0;
                    while (folderSize < dataList.size() && dataList.get(folderSize) instanceof Folders) folderSize++;
                    dataList.add(folderSize, notice);
                    listAdapter.notifyDataSetChanged();
                }

            } else {
                ToastUtil.show(hostActivity, result.getErrorMsg());
            }
        }
    }

    /**
     * Loader callback for unpinning; it builds a loader only for LOADER_CANCEL_TOP.
     */
    public final class CancelTopLoaderCallback implements LoaderManager.LoaderCallbacks<TData<NoticeInfo>> {

        private NoticeInfo notice;

        public CancelTopLoaderCallback(NoticeInfo notice) {
            this.notice = notice;
        }

        @Override
        public Loader<TData<NoticeInfo>> onCreateLoader(int id, Bundle args) {
            Loader<TData<NoticeInfo>> loader = null;
            if (id == LOADER_CANCEL_TOP) {
                loader = new DepDataLoader<>(hostActivity, args, NoticeInfo.class, false);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TData<NoticeInfo>> loader, TData<NoticeInfo> result) {
            onCancelTopResult(loader, result);
        }

        @Override
        public void onLoaderReset(Loader<TData<NoticeInfo>> loader) {
        }

        /**
         * Destroys the loader and hides the spinner; on success the list is reloaded so the
         * unpinned notice drops back to its normal place.
         */
        public void onCancelTopResult(Loader<TData<NoticeInfo>> loader, TData<NoticeInfo> result) {
            loaderManager.destroyLoader(LOADER_CANCEL_TOP);
            loadingView.setVisibility(View.GONE);
            if (result.getResult() == 1) {
                //取消置顶应该刷新列表
                refresh();

            } else {
                ToastUtil.show(hostActivity, result.getErrorMsg());
            }
        }
    }

    /**
     * Loader callback for recalling one notice; it builds a loader only for LOADER_RECALL.
     */
    public final class RecallLoaderCallback implements LoaderManager.LoaderCallbacks<TData<NoticeInfo>> {

        private NoticeInfo notice;

        public RecallLoaderCallback(NoticeInfo notice) {
            this.notice = notice;
        }

        @Override
        public Loader<TData<NoticeInfo>> onCreateLoader(int id, Bundle args) {
            Loader<TData<NoticeInfo>> loader = null;
            if (id == LOADER_RECALL) {
                loader = new DepDataLoader<>(hostActivity, args, NoticeInfo.class, false);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TData<NoticeInfo>> loader, TData<NoticeInfo> result) {
            onRecallResult(loader, result);
        }

        @Override
        public void onLoaderReset(Loader<TData<NoticeInfo>> loader) {
        }

        /**
         * On success the notice gets status 1 and, when the response carries a non-empty logo,
         * that logo. Recall event 3 is posted before a full reload, and the server's message is
         * shown.
         */
        public void onRecallResult(Loader<TData<NoticeInfo>> loader, TData<NoticeInfo> result) {
            loaderManager.destroyLoader(LOADER_RECALL);
            loadingView.setVisibility(View.GONE);
            if (result.getResult() == 1) {
                if (dataList != null) {
                    NoticeInfo n = result.getData();
                    notice.setStatus(1);
                    if (n != null && !StringUtil.isEmpty(n.getLogo())) {
                        notice.setLogo(n.getLogo());
                    }
                    listAdapter.notifyDataSetChanged();
                    EventBus.getDefault().post(new NoticeOperEvent(notice, 3));
                }
                refresh();//撤回后应该刷新列表
                ToastUtil.show(hostActivity, result.getMsg());
            } else {
                ToastUtil.show(hostActivity, result.getErrorMsg());
            }
        }
    }

    /**
     * Returns false for every press, leaving back handling to the caller.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Layout inflated by the base list fragment, which this class then wraps in a SwipeBackLayout.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notice_list;
    }
}
