/*
 * Lets the user batch-select, delete, move and reorder the folders and notices of one notice
 * folder, working on a list passed in through the fragment arguments. Tapping a row toggles it in
 * one of two selection lists. The adapter, the bottom delete and move bar and the select-all box
 * all read those lists, and each change ends with notifyDataSetChanged. Dragging reorders folders
 * within their pinned or unpinned group and shows the save button, which posts the new order as
 * JSON; deletes go to the server and, on result 1, are applied to the list and the local stores.
 * Moving notices is handed to MoveNoticeFolderActivity and finished in onActivityResult, an
 * EventBus event inserts newly created folders, and the preference isRefreshed records whether the
 * calling screen must reload.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.core.widget.SimpleDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.NoteUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseFragment;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.widget.TitleBarView;
import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.contacts.widget.NoDataTipView;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.dao.FolderStore;
import com.elnoren.mobile.notify.dao.NoticeDao;
import com.elnoren.mobile.notify.holder.CreateNoticeFolderEvent;
import com.elnoren.mobile.notify.widget.NoticeHeaderView;
import com.elnoren.mobile.util.PrefUtil;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.task.DataLoaderTask;
import com.fanzhou.task.TaskCallback;
import com.fanzhou.to.TData;
import com.fanzhou.util.ToastUtil;
import com.fanzhou.util.UserAgentHolder;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeFolderBatchEditFragment extends AppBaseFragment implements
		View.OnClickListener, DragSortListView.DropListener {
	
	protected static final int REQUEST_CODE = 88;
	/**
	 * Request code for the move screen; onActivityResult acts only on this code together with
	 * RESULT_OK.
	 */
	public static final int MOVE_REQUEST_CODE = 10;
	protected static int pageSize = 20;
	private String keyword;
	
	public ChatManager unreadManager; // 会话未读管理类  
	
	public String title;
	public int mode;
	public String courseId;
	public String courseName;
	public ArrayList<Clazz> clazzList;
	public String tag;
	public String folderType = "2";
	public String noticeType = "2";

	protected LoaderManager loaderManager;
	public boolean showRightButton = true;
	
	protected TitleBarView titleBar;
	protected DragSortListView listView;
	
	// ListView Footer
	protected View loadingView;
	protected View reloadView;
	protected NoDataTipView noDataView;
	private View footerView;
	private TextView loadingText;
	protected String subtitle;
	/**
	 * Mixed rows of Folders and NoticeInfo shown by the adapter; onAttach replaces this with the
	 * list passed under mListData, and drops, deletes, moves and new-folder events then edit that
	 * same list in place.
	 */
	protected List<Parcelable> listData = new ArrayList<Parcelable>();
	private NoticeHeaderView headerView;

	public List<Folders> folders;
	// ListView适配器
	protected BaseAdapter adapter;

	/**
	 * Comma-joined ids built by deleteSelected and read later by its confirmation callback; both
	 * are reset to null first, so a group with nothing selected reaches deleteRemote as null.
	 */
	private String noticeIds ;
	private String folderIds ;
	/**
	 * Scratch references, used only while syncHeaderState walks the list.
	 */
	private Folders tempFolder;
	private NoticeInfo tempNotice;
	/**
	 * Current selection; the adapter is given these lists in createAdapter, so each change here is
	 * followed by notifyDataSetChanged.
	 */
	private List<Folders> selectedFolders = new ArrayList<Folders>() ;
	private List<NoticeInfo> selectedNotices = new ArrayList<NoticeInfo>();
	/**
	 * 0 means the top level, the only level at which onCreateNoticeFolder inserts new folders.
	 */
	private int folderId ;		//当前文件的文件夹id
	
	protected LinearLayout editLayout;
	protected TextView moveButton;
	protected TextView deleteButton;
	protected View divider;
	
	private FolderStore folderDao;
	
	private NoticeDao noticeDao;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		unreadManager = new ChatManager(activity);
		loaderManager = getLoaderManager();
		folderDao = FolderStore.getInstance(activity);
		noticeDao = NoticeDao.getInstance(activity);
		// Without arguments the screen keeps its defaults, including the empty listData from the
		// field initializer.
		Bundle bundle = getArguments();
		if (bundle != null) {
			keyword = bundle.getString("kw");
			courseId = bundle.getString("courseId","");
			courseName = bundle.getString("courseName");
			clazzList = (ArrayList<Clazz>) bundle.getSerializable("clazzList");
			tag = bundle.getString("tag");
			showRightButton = bundle.getBoolean("showRightBtn", true);
			// Replaces the initial empty list with the rows to edit.
			listData = bundle.getParcelableArrayList("mListData");
			folderId = bundle.getInt("folderId");
			mode = bundle.getInt(Constants.KEY_MODE,0);
		}
		PrefUtil.putInt(getContext(),"isRefreshed",1);
		// The inbox reloads after batch editing only on RESULT_OK; isRefreshed then decides.
		activity.setResult(Activity.RESULT_OK);
		// Receives CreateNoticeFolderEvent while attached; onDetach unregisters.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The root must be focusable and focused to get key events, so the hardware back key goes
		// through confirmExit instead of closing the screen directly.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
					confirmExit();
					return true;
				}
				return false;
			}
		});
		// The adapter exists by this point because onActivityCreated runs before onResume.
		adapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
			) {
		// The layout comes from getLayoutId, so a subclass can supply another one with the same
		// view ids.
		View rootView = inflater.inflate(getLayoutId(), null);
		footerView = inflater.inflate(R.layout.listview_footer_common, null);
		loadingText = (TextView) footerView.findViewById(R.id.tv_loading);
		loadingText.setText(R.string.listview_loading);
		initViews(rootView);
		return rootView;
	}

	/**
	 * Only looks views up; listeners and initial state are set in onActivityCreated.
	 */
	protected void initViews(View rootView) {
		titleBar = (TitleBarView) ViewHelper.findView(rootView, R.id.viewTitleBar);
		listView = (DragSortListView) ViewHelper.findView(rootView, R.id.listView);
		loadingView = ViewHelper.findView(rootView, R.id.viewLoading);
		reloadView = ViewHelper.findView(rootView, R.id.viewReload);
		noDataView = (NoDataTipView) ViewHelper.findView(rootView, R.id.vg_no_list_tip);
		editLayout = (LinearLayout) ViewHelper.findView(rootView, R.id.ll_edit);
		deleteButton = (TextView) ViewHelper.findView(rootView, R.id.tv_delete);
		moveButton = (TextView) ViewHelper.findView(rootView, R.id.tv_move);
		divider = ViewHelper.findView(rootView, R.id.viewDivider);
	}


	@Override
	public void onDetach() {
		super.onDetach();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		titleBar.btnRight.setText(getResources().getString(R.string.ok));
		titleBar.rightCheckBox.setText(getResources().getString(R.string.bookCollections_SelectAll));
		titleBar.rightCheckBox
				.setTextColor(Color.parseColor("#0099ff"));
		titleBar.tvTitle.setText(getResources().getString(R.string.pcenter_notes_my_reorder));
		titleBar.tvTitle.setCompoundDrawables(null, null, null, null);
		titleBar.btnLeft.setVisibility(View.VISIBLE);
		titleBar.rightCheckBox.setVisibility(View.VISIBLE);
		titleBar.extraRightView.setVisibility(View.GONE);
		titleBar.extraLeftView.setVisibility(View.GONE);
		// The left button, the select-all box and the save button all route to onClick.
		titleBar.btnLeft.setOnClickListener(this);
		titleBar.rightCheckBox.setOnClickListener(this);
		titleBar.btnRight.setOnClickListener(this);
		if (clazzList == null) {
			noDataView.setTipText("暂无数据");
		}
		editLayout.setVisibility(View.VISIBLE);
		deleteButton.setBackgroundColor(Color.parseColor("#F7F7F7"));
		deleteButton.setTextColor(Color.parseColor("#A1A1A1"));
		moveButton.setBackgroundColor(Color.parseColor("#F7F7F7"));
		moveButton.setTextColor(Color.parseColor("#A1A1A1"));
		deleteButton.setOnClickListener(this);
		moveButton.setOnClickListener(this);
		// Delete and move start gray and unclickable; updateBottomBar enables them once something
		// is selected.
		moveButton.setClickable(false);
		deleteButton.setClickable(false);
		
		//设置noticeheaderview
		headerView = new NoticeHeaderView(getContext());
		// Must run while both selection lists are still empty, since it toggles items into them
		// and then clears them.
		syncHeaderState();
		listView.addHeaderView(headerView);
		adapter = createAdapter();
		listView.setAdapter(adapter);
		listView.setDragEnabled(true);
		listView.setDropListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// getItemAtPosition counts the header row; the header was added without data, so
				// tapping it gives null and is ignored.
				Object obj = parent.getItemAtPosition(position);
				if (obj == null) {
					return;
				}
				if (obj instanceof Folders) {	
					Folders folder = (Folders) obj;
					toggleFolder(folder);
				} else if (obj instanceof NoticeInfo) {
					NoticeInfo notice = (NoticeInfo) obj;	
					// Toggles the notice. When the number selected equals the row count, the box
					// switches to its cancel state: for example, 3 rows with 2 folders and 1
					// notice selected gives 3 == 3.
					if(selectedNotices.contains(notice)){
						selectedNotices.remove(notice);
					}else{
						selectedNotices.add(notice);
					}
					updateBottomBar();
					if (selectedNotices.size()+selectedFolders.size() == listData.size()){
						setSelectAllState(false);
					}
					else{
						setSelectAllState(true);
					}
					// Only notice taps mark the caller for a reload here; folder taps go through
					// toggleFolder, which does not.
					PrefUtil.putInt(getContext(),"isRefreshed",2);
					adapter.notifyDataSetChanged();
				}
			}
		});	
		// The box starts checked and shows the select-all label; toggleSelectAll reads this state.
		setSelectAllState(true);
	}
	/**
	 * Toggles every row into the selection lists starting from empty, so selectedFolders ends up
	 * holding the listed folders (two equal entries cancel out). The header is shown if any
	 * folders remain, and both lists are then cleared so the screen starts with nothing selected.
	 */
	private  void syncHeaderState(){
		for (int i = 0; i < listData.size(); i++) {
			Object obj = listData.get(i);
			if (obj instanceof Folders) {	
				tempFolder = (Folders) obj;
				if(selectedFolders.contains(tempFolder)){
					selectedFolders.remove(tempFolder);
				}else{
					selectedFolders.add(tempFolder);
				}
			} else if (obj instanceof NoticeInfo) {
				tempNotice = (NoticeInfo) obj;
				if(selectedNotices.contains(tempNotice)){
					selectedNotices.remove(tempNotice);
				}else{
					selectedNotices.add(tempNotice);
				}
			}
		}
		if (selectedFolders.isEmpty()&&selectedFolders.size()==0) {
			headerView.hideHeader();
		} else {
			headerView.showHeader();
		}
		selectedFolders.clear();
		selectedNotices.clear();
	}
	/**
	 * Checked means not every row is selected and the box offers select all; unchecked means all
	 * rows are selected and it offers to cancel.
	 */
	private void setSelectAllState(boolean selectAll){
		if(selectAll){
			titleBar.rightCheckBox.setChecked(true);
			titleBar.rightCheckBox.setText(getString(R.string.bookCollections_SelectAll));
		}else{
			titleBar.rightCheckBox.setChecked(false);
			titleBar.rightCheckBox.setText(getString(R.string.bookCollections_canselSelectAll));
		}
	}
	/**
	 * Same toggle and select-all rule as for notice taps, but it leaves isRefreshed unchanged.
	 */
	private void toggleFolder(Folders folder){
		if(selectedFolders.contains(folder)){
			selectedFolders.remove(folder);
		}else{
			selectedFolders.add(folder);
		}
		updateBottomBar();
		if (selectedNotices.size()+ selectedFolders.size() == listData.size()){
			setSelectAllState(false);
		}
		else{
			setSelectAllState(true);
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * 更新底部栏状态
	 */
	private void updateBottomBar(){
		if (selectedFolders.isEmpty() && selectedNotices.isEmpty()) {  // 两个都没选的时候
			divider.setBackgroundColor(Color.parseColor("#cccccc"));
			divider.setVisibility(View.VISIBLE);
			moveButton.setClickable(false);
			deleteButton.setClickable(false);
				
			moveButton.setTextColor(Color.parseColor("#999999"));
			deleteButton.setTextColor(Color.parseColor("#999999"));
				
			moveButton.setBackgroundColor(Color.parseColor("#f5f6f8"));
			deleteButton.setBackgroundColor(Color.parseColor("#f5f6f8"));
		} 
		else if (!selectedFolders.isEmpty()){   //文件夹可以删除 不可以移动消息
			divider.setBackgroundColor(Color.parseColor("#cccccc"));
			divider.setVisibility(View.GONE);
			moveButton.setClickable(false);
			deleteButton.setClickable(true);
				
			moveButton.setTextColor(Color.parseColor("#999999"));
			deleteButton.setTextColor(Color.WHITE);

			moveButton.setBackgroundColor(Color.parseColor("#f5f6f8"));
			deleteButton.setBackgroundColor(getResources().getColor(R.color.color_commen_del));
		}
		else {  // 两个都可以
			divider.setBackgroundColor(Color.parseColor("#65a5e5"));
			divider.setVisibility(View.GONE);
			moveButton.setClickable(true);
			deleteButton.setClickable(true);
				
			moveButton.setTextColor(Color.WHITE);
			deleteButton.setTextColor(Color.WHITE);
				
			moveButton.setBackgroundColor(getResources().getColor(R.color.download_subscript_text));
			deleteButton.setBackgroundColor(getResources().getColor(R.color.color_commen_del));
		}
	}
	/**
	 * Builds the list adapter over listData with the two selection lists and choice mode on;
	 * protected so a subclass can supply another adapter.
	 */
	protected BaseAdapter createAdapter() {
		NoticeListAdapter adapter = new NoticeListAdapter(getActivity(), listData);
		adapter.setFolders(selectedFolders);
		adapter.setNotices(selectedNotices);
		adapter.setChoiceModel(true);
		return adapter;
	}
	
	@Override
	public void onClick(View v) {
		// The select-all box toggles the selection, btnRight saves the order and stays on screen,
		// and btnLeft asks before leaving.
		if (v == titleBar.rightCheckBox) {
			toggleSelectAll();
		} else if (v == titleBar.btnRight) {// 完成
			saveOrder(false);
		} else if (v == titleBar.btnLeft) {
			confirmExit();
		}
		else if (v == deleteButton) {
			deleteSelected();
		}
		else if (v == moveButton) {
			moveSelected();
		}
	}

	private void confirmExit() {
		// A hidden save button means there is no unsaved reorder, so the screen closes at once;
		// otherwise the dialog offers to leave without saving, or to save and close once the save
		// succeeds.
		if(titleBar.btnRight.getVisibility() == View.GONE){
			getActivity().finish();
		} else {
			new SimpleDialog(getActivity())
					.setMessage(getString(R.string.pcenter_folder_save))
					.setNegativeButton(getString(R.string.no),
							new DialogInterface.OnClickListener() {
	
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									getActivity().finish();
								}
							})
					.setPositiveButton(getString(R.string.course_edit_save),
							new DialogInterface.OnClickListener() {
	
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									saveOrder(true);
								}
							}).show();
		}
	}

	/**
	 * Order values count down from the row count: with 5 rows, a folder at index 0 gets 5 and one
	 * at index 3 gets 2. Notices take up indices but are not sent. Pinned folders (top 1) go under
	 * top, all other folders under default.
	 */
	private void saveOrder(boolean isFinish) {
		JSONArray top = new JSONArray();
		JSONArray defaults = new JSONArray();
		JSONObject json = new JSONObject();

		for (int i = 0; i < listData.size(); i++) {
			Object obj = (Object) listData.get(i);
			if (obj instanceof Folders) {
				Folders folder = (Folders) obj;
				// Writes the new order into the folder itself, so after a save isOrderValid
				// compares later drags against it.
				folder.setOrder(listData.size() - i);
				try {
					if (folder.getTop() == 1) {
						JSONObject obj1 = new JSONObject();
						obj1.put("uuid", folder.getUuid());
						obj1.put("order", folder.getOrder());
						top.put(obj1);
					} else {
						JSONObject obj1 = new JSONObject();
						obj1.put("uuid", folder.getUuid());
						obj1.put("order", folder.getOrder());
						defaults.put(obj1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Produces an object of the form {"top":[{"uuid":…,"order":5}],"default":[…]}.
		try {
			json.put("top", top);
			json.put("default", defaults);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonString = json.toString();
		postOrder(jsonString, isFinish);
	}

	private void postOrder(String jsonString, final boolean isFinish) {
		// With no network a toast is shown, and with the forced-login flag set the account manager
		// takes over; in either case nothing is posted.
		if (!UserAgentHolder.isNetworkAvailable(getActivity())) {
			ToastUtil.showNoNetwork(getActivity());
			return;
		}

		// 检查帐号是否已经在其他设备登录以及在服务器端登出
		if (AccountManager.getInstance().isForceLoginFlag()) {
			AccountManager.getInstance().handleForcedLogout();
			return;
		}
		
		// The JSON is put into the URL built by NoteUrls; the callback receives the parsed TData,
		// or null on failure.
		String url = NoteUrls.getSortFoldersUrl(getActivity(), jsonString);
		DataLoaderTask<Folders> downloader = new DataLoaderTask<Folders>(getActivity(), url,
				Folders.class, new TaskCallback() {

					@Override
					public void onPostExecute(Object object) {
						TData<Folders> folds = (TData<Folders>) object;
						// Only result 1 counts as success: the save button is hidden then, so
						// confirmExit treats the order as saved. Any other value shows the
						// server's error message and keeps the screen open; a failed request
						// (null) keeps it open too.
						if (folds != null && folds.getResult() == 1) {
							titleBar.btnRight.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
							if(isFinish){
								getActivity().finish();
							}
						}else if (folds != null) {
							ToastUtil.showText(getActivity(), folds.getErrorMsg());
						}
					}
					
				});
		downloader.execute();
	}
	
	public void deleteSelected() {
		if(selectedFolders == null && selectedNotices == null){
			return;
		}
		// A second tap within 300 ms is ignored.
		if (CommonUtils.isFastClick(300)) {//禁止快速点击
			return;
		}
		folderIds = null;
		noticeIds = null;
		if(selectedFolders != null){
			if(selectedFolders.size()==0){
				
			}else{
				// Joins folder uuids with commas and trims the last comma, so uuids a and b give
				// "a,b".
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < selectedFolders.size(); i++) {
					buffer.append(selectedFolders.get(i).getUuid());
					buffer.append(",");
				}
				if(buffer.length() > 0){
					buffer.deleteCharAt(buffer.length()-1);
				}
				folderIds = buffer.toString();
			}
		}
		if(selectedNotices != null){
			if(selectedNotices.size()==0){
				
			}else{
				// Notice ids are joined the same way, so ids 7 and 9 give "7,9".
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < selectedNotices.size(); i++) {
					buffer.append(selectedNotices.get(i).getId());
					buffer.append(",");
				}
				if(buffer.length() > 0){
					buffer.deleteCharAt(buffer.length()-1);
				}
				noticeIds = buffer.toString();
			}
		}
		//只有一个文件夹,并且没有通知
		if (selectedFolders != null && selectedNotices.isEmpty() && selectedFolders.size() == 1 && selectedFolders.get(0).getNoticeCount() == 0) {
			// Deleting a single empty folder skips the dialog; noticeIds is null here because no
			// notice is selected.
			deleteRemote(folderIds,noticeIds);
		} else {
			// The message depends on whether any folder is selected; Cancel only dismisses the
			// dialog.
			new SimpleDialog(getActivity())
			.setMessage(getString(selectedFolders.size()==0?R.string.history_file_delete_dialog:R.string.pcenter_folder_delete))
			.setNegativeButton(getString(R.string.comment_cancle), null)	
			.setPositiveButton(getString(R.string.delete_resource),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								deleteRemote(folderIds,noticeIds);
							}
						}).show();
		}
	}

	/**
	 * Runs the same network and forced-login checks as postOrder; the request carries the
	 * comma-joined folder uuids and notice ids.
	 */
	private void deleteRemote(String folderIDs,String noticeIDs) {
	
		if (!UserAgentHolder.isNetworkAvailable(getActivity())) {
			ToastUtil.showNoNetwork(getActivity());
			return;
		}

		// 检查帐号是否已经在其他设备登录以及在服务器端登出
		if (AccountManager.getInstance().isForceLoginFlag()) {
			AccountManager.getInstance().handleForcedLogout();
			return;
		}
		
		String url = NoteUrls.getDeleteUrl(
				getActivity(), folderIDs,noticeIDs);
		DataLoaderTask<Folders> downloader = new DataLoaderTask<Folders>(getActivity(), url,
				Folders.class, new TaskCallback() {

					@Override
					public void onPostExecute(Object object) {
						TData<Folders> folds = (TData<Folders>) object;
						// Each selected item removes only its first match by id from listData. The
						// local store is cleared at the same time, and a folder's unread count is
						// subtracted from the count kept under type 3. A failed request (null)
						// changes nothing.
						if (folds != null && folds.getResult() == 1) {
							if(listData != null){
								for (Folders selectedFolder : selectedFolders) {
									for (int i = 0; i < listData.size(); i++) {
										Parcelable p = listData.get(i);
										if ((p instanceof Folders)) {	
											Folders folder = (Folders) p;
											if(selectedFolder.getId() == folder.getId()){
												listData.remove(i);
												// The local store is cleared by numeric id, while
												// the server request used uuids.
												folderDao.delete(selectedFolder.getId()+ "");
												unreadManager.reduceUnreadCount(3, selectedFolder.getNoReadCount());
												break;
											}
										}
									}
								}
								for (NoticeInfo selectedNotice : selectedNotices) {
									for (int i = 0; i < listData.size(); i++) {
										Parcelable n = listData.get(i);
										if ((n instanceof NoticeInfo)) {	
											NoticeInfo notice = (NoticeInfo) n;
											if(selectedNotice.getId() == notice.getId()){
												listData.remove(i);
												noticeDao.delete(selectedNotice.getId() + "");
												break;
											}
										}
									}
								}
								selectedFolders.clear();
								selectedNotices.clear();
								// selectedNotices was just cleared, so this branch hides the
								// select-all box after every successful delete.
								if(selectedNotices.isEmpty() &&selectedNotices.size()==0){
									titleBar.rightCheckBox.setVisibility(View.GONE);
								}else{
									titleBar.rightCheckBox.setVisibility(View.VISIBLE);
								}
								updateBottomBar();
								adapter.notifyDataSetChanged();
								ToastUtil.showText(getActivity(), folds.getMsg());
								// Marks the caller for a reload.
								PrefUtil.putInt(getContext(),"isRefreshed",2);
							}
						}else if (folds != null) {
							ToastUtil.showText(getActivity(), folds.getErrorMsg());
						}
					}
					
				});
		downloader.execute();
	}
	
    /**
     * Only notices can be moved; with none selected nothing happens. The current folder id, the
     * joined ids, the number moved, the number unread and the whole list are passed to
     * MoveNoticeFolderActivity.
     */
    public void moveSelected() {  // 移动
    	if(CommonUtils.isFastClick(300)) {//禁止快速点击
            return;
        }
    	
    	if(selectedNotices!= null){
    		if(selectedNotices.isEmpty()){
    		}else{
    			StringBuffer buffer = new StringBuffer();
    			int unreadNoticeNumber = 0;
    			for (int i = 0; i < selectedNotices.size(); i++) {
    				// The ids keep a trailing comma here, so 7 and 9 give "7,9,". Notices with
    				// isread 0 count as unread: 3 selected with 1 unread sends moveNoticeNumber 3
    				// and eum 1.
    				buffer.append(selectedNotices.get(i).getId());
    				buffer.append(",");
    				if(selectedNotices.get(i).getIsread() == 0)
    					unreadNoticeNumber ++;
    			}
    	        String noticeIds = buffer.toString();	
    			int moveNoticeNumber = selectedNotices.size();  //移动通知的数量
    	        Intent intent = new Intent(getActivity(), MoveNoticeFolderActivity.class);
    	        intent.putExtra("folderId", folderId);
    	        intent.putExtra("noticeId", noticeIds);
    	        intent.putExtra("moveNoticeNumber", moveNoticeNumber);
    	        intent.putExtra("eum", unreadNoticeNumber);
    	        intent.putParcelableArrayListExtra("mListData", (ArrayList<? extends Parcelable>) listData);
    	        startActivityForResult(intent, MOVE_REQUEST_CODE);
    		}
    	}
     
    }

	/**
	 * An unchecked box selects every row in listData; a checked box clears the selection.
	 * setSelectAllState then sets the box to match.
	 */
	private void toggleSelectAll() {
		if (!titleBar.rightCheckBox.isChecked()) {
			selectedFolders.clear();
			selectedNotices.clear();
			for (Object obj : listData) {
				if(obj instanceof NoticeInfo){
					NoticeInfo notice = (NoticeInfo)obj;				
					selectedNotices.add(notice);
				}else if(obj instanceof Folders){
					Folders folder = (Folders)obj;
					selectedFolders.add(folder);
				}
			}
			setSelectAllState(false);
		} else {
			selectedFolders.clear();
			selectedNotices.clear();
			setSelectAllState(true);
		}
		updateBottomBar();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Removes each moved notice from the list (the first match by id), then copies the unread
		// count from the folder returned under folder onto the listed folder with the same id.
		if (requestCode == MOVE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			for (NoticeInfo selectedNotice : selectedNotices) {
				for (int i = 0; i < listData.size(); i++) {
					Parcelable n = listData.get(i);
					if (n instanceof NoticeInfo) {
						NoticeInfo notice = (NoticeInfo) n;
						if (selectedNotice.getId() == notice.getId()) {
							listData.remove(i);
							break;
						}
					}
				}
			}
			Folders movefolder = data.getParcelableExtra("folder");
			if (movefolder != null) {

				for (int i = 0; i < listData.size(); i++) {
					Parcelable f = listData.get(i);
					if ((f instanceof Folders)) {
						Folders folder = (Folders) f;
						if (movefolder.getId() == folder.getId()) {
							folder.setNoReadCount(movefolder.getNoReadCount());
							break;
						}
					}
				}
			}

			// With the selection now empty, the select-all box is hidden and both bottom buttons
			// go back to their gray, unclickable look.
			selectedNotices.clear();
			if (selectedNotices.isEmpty() && selectedNotices.size() == 0) {
				titleBar.rightCheckBox.setVisibility(View.GONE);
			} else {
				titleBar.rightCheckBox.setVisibility(View.VISIBLE);
			}
			if (selectedNotices.isEmpty()) {
				divider.setBackgroundColor(Color.parseColor("#cccccc"));
				moveButton.setClickable(false);
				deleteButton.setClickable(false);
				moveButton.setTextColor(Color.parseColor("#999999"));
				deleteButton.setTextColor(Color.parseColor("#999999"));
				moveButton.setBackgroundColor(Color.parseColor("#f5f6f8"));
				deleteButton.setBackgroundColor(Color.parseColor("#f5f6f8"));
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void drop(int from, int to) {
		if (from == to) {
			return;
		}
		Parcelable p1 = listData.get(from);
		Parcelable p2 = listData.get(to);
		if ((p1 instanceof NoticeInfo)){
			ToastUtil.showText(getActivity(),"通知不可手动排序哦");
			return;
		}
		if ((p2 instanceof NoticeInfo)){
			ToastUtil.showText(getActivity(),"文件夹不可与通知混排哦");
			return;
		}
		if((p1 instanceof Folders) && (p2 instanceof Folders)) {
			Folders f1 = (Folders) p1;
			Folders f2 = (Folders) p2;
			// With top values of 0 or 1, this holds whenever the two folders differ in pinning.
			if ((f1.getTop() == 0 && f1.getTop() != f2.getTop()) || (f1.getTop() == 1 && f1.getTop() != f2.getTop())) {
				ToastUtil.showText(getActivity(), "置顶文件夹不可与未置顶文件夹混排哦");
				return;
			}
		}
		titleBar.btnRight.setTextColor(Color.parseColor("#0099ff"));
		titleBar.btnRight.setVisibility(View.VISIBLE);
		titleBar.btnRight.setClickable(true);
		// Moves the row by removing it and inserting it at to: rows A,B,C with from 0 and to 2
		// give B,C,A.
		listData.remove(from);
		listData.add(to, p1);
		// If the folders no longer follow their stored descending order, the save button shows and
		// the caller is marked for reload. A drag that restores the stored order hides the button
		// and sets isRefreshed back to 1.
		if(isOrderValid()){
			PrefUtil.putInt(getContext(),"isRefreshed",2);
			titleBar.btnRight.setTextColor(Color.parseColor("#0099ff"));
			titleBar.btnRight.setVisibility(View.VISIBLE);
			titleBar.btnRight.setClickable(true);
		}else{
			PrefUtil.putInt(getContext(),"isRefreshed",1);
			titleBar.btnRight.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * Walks the folders group by group, where a change in top value starts a new group and the
	 * first group is assumed pinned. Returns true as soon as a folder has a larger order than the
	 * one before it in its group: stored orders 5,4 dragged to 4,5 return true, while 5,4 returns
	 * false.
	 */
	private boolean isOrderValid(){
		int top = 1;
		int order = -1;
		for (int i = 0; i < listData.size(); i++) {
			Parcelable p = (Parcelable)listData.get(i);		
			if(p instanceof Folders){
				Folders f = (Folders)p;
				if(top != f.getTop()){
					top = f.getTop(); 
					order = f.getOrder();
				}else{
					if(order == -1){
						order = f.getOrder();
					}else {
						int t = f.getOrder();
						if(order < t)
							return true;
						else
							order = t;
					}
				}
			}
		}
		return false;
	}
	/**
	 * New folders are inserted only when this screen shows the top level (folderId 0) and the
	 * folder is not already listed. It goes before the first unpinned folder or the first notice,
	 * whichever comes first; if the list has neither, at the end.
	 */
	@Subscribe
	public void onCreateNoticeFolder(CreateNoticeFolderEvent createNoticeFolderEvent) {
		if (folderId != 0)
			return;
		Folders folder = createNoticeFolderEvent.getFolder();
		// Checks with the folders' equals whether the folder is already listed.
		if(listData.contains(folder))
			return;
		int at = listData.size();
		for (int i = 0; i < listData.size(); i++) {
			Parcelable p = listData.get(i);
			if(p instanceof Folders){
				Folders f = (Folders)p;
				if(f.getTop() == 0) {
					at = i;
					break;
				}
			}else if(p instanceof NoticeInfo){
				at = i;
				break;
			}
		}
		listData.add(at, folder);
		adapter.notifyDataSetChanged();
	}
	/**
	 * The layout must provide every view id looked up in initViews.
	 */
	protected int getLayoutId() {
		return R.layout.fragment_noticefolder_batchedit;
	}
}
