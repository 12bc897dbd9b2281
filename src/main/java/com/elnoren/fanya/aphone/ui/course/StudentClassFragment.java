/*
 * Shows a class's members in one list: teachers and assistants come from one request, and students
 * come a page at a time from another. initData reads the "class" argument, then loadTeachers
 * observes a Retrofit LiveData tied to this fragment and loadMembers runs a LoaderManager
 * DataLoader whose result parseMembers fills before onMembersLoaded applies it. Both paths change
 * the lists shared with StudentClassAdapter in place, put a type-1 label entry at the head of each
 * non-empty group, and then ask UserFlowerManager for flower counts by member id. pageIndex,
 * sortOrder and totalCount carry the paging state. A sort change restarts from the first page, and
 * the load-more footer asks for the next one.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.fanya.aphone.CourseService;
import com.elnoren.fanya.aphone.FanyaAphoneManager;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.StudentClassMember;
import com.elnoren.fanya.common.model.TeacherListData;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.fanya.HeaderFooterAdapter;
import com.elnoren.mobile.fanya.SortPopupMenu;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerManager;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.network.ApiResponse;
import com.elnoren.network.RetrofitFactory;
import com.elnoren.network.callback.BaseResponseParser;
import com.fanzhou.common.GsonProvider;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.ListData;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.StringUtil;
import com.fanzhou.util.ToastUtil;
import com.fanzhou.widget.LoadMoreFooter;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

@NBSInstrumented
public class StudentClassFragment extends BaseFragment {

    /**
     * Passed both to the sort menu and to loadMembers, which uses them to pick the score-ordered
     * or default-ordered member URL.
     */
    protected static final int ORDER_DEFAULT = 0;
    protected static final int ORDER_BY_SCORE = 1;

    /**
     * The same id is used to create, destroy and filter the member loader and its completion
     * callback.
     */
    private static final int LOADER_ID = 0xfb01;

    /**
     * Tells refreshFlowerData which group's ids to collect.
     */
    private static final int ROLE_TEACHER = 0x00;
    private static final int ROLE_STUDENT = 0x01;

    protected View titleBar;
    private TextView titleView;
    private Button leftButton;
    protected View loadingView;
    protected TextView messageTipView;
    private RecyclerView recyclerView;
    protected StudentClassAdapter memberAdapter;
    protected LoadMoreFooter loadMoreView;
    private UserFlowerManager flowerManager;
    private ChatEntryView chatEntry;

    protected Clazz clazz;
    /**
     * Holds the last page the server reported, or 0 before any page. The next request is page
     * pageIndex + 1, or 1 while this is below 1, so after page 2 the next request is page 3.
     */
    private int pageIndex = 0;
    private int pageSize = 20;
    private int sortOrder = ORDER_BY_SCORE;
    /**
     * The server's allCount, shown on the student label through the adapter callback.
     */
    private int totalCount;
    /**
     * These lists are shared by reference with the adapter, so they must be changed in place
     * (clear, add) and never reassigned.
     */
    private List<StudentClassMember> teachers = new ArrayList<>();
    private List<StudentClassMember> assistants = new ArrayList<>();
    protected List<StudentClassMember> students = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_student_class, container, false);
        initViews(view);
        return view;
    }

    /**
     * The adapter must exist before initSearchBar and initLoadMore because both add views to it.
     * The scroll listener rechecks the footer on every scroll state change.
     */
    private void initViews(View parent) {
        titleBar = parent.findViewById(com.fanzhou.R.id.viewTitleBar);
        titleView = parent.findViewById(com.elnoren.email.R.id.tvTitle);
        leftButton = parent.findViewById(com.elnoren.email.R.id.btnLeft);
        recyclerView = parent.findViewById(R.id.rvMembers);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                checkLoadMore();
            }
        });
        loadingView = parent.findViewById(com.elnoren.email.R.id.pbWait);

        titleView.setText(R.string.clazz);
        leftButton.setOnClickListener(new BackClickListener());

        memberAdapter = new StudentClassAdapter(getContext(), teachers, assistants, students);
        memberAdapter.setOnBindAddedViewListener(flowerListener);
        memberAdapter.setListener(memberListener);

        initSearchBar();
        initLoadMore();

        recyclerView.setAdapter(memberAdapter);
        messageTipView = parent.findViewById(R.id.tvMessageTip);
    }

    /**
     * Acts only while the footer's status is 2. visibleItemCount is last minus first, one less
     * than the rows on screen: for rows 0 through 9 it is 9. This is compared with the content
     * count, label entries included.
     */
    private void checkLoadMore() {
        if (loadMoreView.getStatus() == 2) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            int visibleItemCount = lastVisiblePosition - firstVisiblePosition;
            if (memberAdapter.getContentItemCount() > visibleItemCount) {
                loadMoreView.setLoadEnable(true);
                loadMoreView.showNoMoreData();

            } else {
                loadMoreView.setLoadEnable(false);
            }
        }
    }

    /**
     * Adds two headers in order, the search bar and then the class chat entry.
     */
    protected void initSearchBar() {
        StiffSearchBar searchBarView = new StiffSearchBar(getContext());
        searchBarView.setParentViewBackground(Color.parseColor("#F5F6F8"));
        searchBarView.setContentViewBackground(R.drawable.search_bg_white);
        searchBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSearch();
            }
        });
        memberAdapter.addHeaderView(searchBarView);

        chatEntry = new ChatEntryView(getContext());
        chatEntry.setTvLabel("班级群聊");
        chatEntry.setOnClickListener(new ChatEntryView.OnEntryClickListener() {
            @Override
            public void onEntryClick() {
                openGroupChat();
            }
        });
        memberAdapter.addHeaderView(chatEntry);
    }

    /**
     * clazz is only set in initData, so a tap before then does nothing.
     */
    private void openGroupChat() {
        if (clazz != null) {
            FanyaAphoneManager.getInstance().openClassChat(getActivity(), clazz, false);
        }
    }

    /**
     * The footer starts disabled, and onMembersLoaded enables it only while more pages remain. Its
     * load-more action calls loadMembers, which asks for the page after pageIndex.
     */
    protected void initLoadMore() {
        loadMoreView = new LoadMoreFooter(getContext());
        loadMoreView.setOnLoadMoreListener(new LoadMoreFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMembers();
            }
        });
        loadMoreView.setLoadEnable(false);
        memberAdapter.addFooterView(loadMoreView);
    }

    /**
     * When the adapter binds the load-more footer, this calls the footer's triggerLoadMore, so
     * binding the footer can start the next page through its OnLoadMoreListener.
     */
    private HeaderFooterAdapter.OnBindAddedViewListener flowerListener = new HeaderFooterAdapter.OnBindAddedViewListener() {
        @Override
        public void onBindAddedView(View addView) {
            if (addView != null && addView instanceof LoadMoreFooter) {
                LoadMoreFooter loadView = (LoadMoreFooter) addView;
                loadView.triggerLoadMore();
            }
        }
    };

    /**
     * Connects adapter events to this fragment. Plain rows (type 0) open the profile by userId and
     * score rows (type 1) by uid, matching the id fields used by getTeacherUids and
     * getStudentUids.
     */
    private StudentClassAdapter.AdapterCallback memberListener = new StudentClassAdapter.AdapterCallback() {
        @Override
        public void onSortClick() {
            showSortMenu();
        }

        @Override
        public void onAvatarClick(StudentClassMember member, int type) {
            LoginInfoActivity.start(getActivity(), "", type == 0 ? member.getUserId() : member.getUid());
        }

        @Override
        public void onMemberClick(StudentClassMember member) {
            openMemberChat(member);
        }

        @Override
        public UserFlower getFlower(StudentClassMember member) {
            return StudentClassFragment.this.getFlower(member);
        }

        @Override
        public int getTotalCount() {
            return totalCount;
        }
    };

    /**
     * Anchors the menu to the title and preselects the current order.
     */
    private void showSortMenu() {
        SortPopupMenu sortMenu = new SortPopupMenu(getContext(), titleView);
        sortMenu.setSortType(sortOrder);
        sortMenu.setOnSortSelectedListener(new SortPopupMenu.OnSortSelectedListener() {
            @Override
            public void onDefaultOrderSelected() {
                setSortOrder(ORDER_DEFAULT);
            }

            @Override
            public void onScoreOrderSelected() {
                setSortOrder(ORDER_BY_SCORE);
            }
        });
        sortMenu.show();
    }

    /**
     * Picking either order, even the current one, reloads from the first page. onMembersLoaded
     * then clears the student list, so the old order is replaced rather than appended.
     */
    private void setSortOrder(int order) {
        sortOrder = order;
        // Set to 0, not 1. That makes requestPage 1.
        pageIndex = 0;
        loadMembers();
    }

    private void openMemberChat(StudentClassMember member) {
        FanyaAphoneManager manager = FanyaAphoneManager.getInstance();
        // Builds a member detail URL from the class, the course, the member's uid and "s", then
        // opens it in a web view. clazz must be non-null here.
        String chatId = com.elnoren.fanya.common.api.CourseApi.getMemberDetailUrl(clazz.id, clazz.course.id, member.getUid(), "s");
        manager.openWebView((Context) getActivity(), "", 2, chatId);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    /**
     * clazz must be read before either load, because both build their requests from
     * clazz.course.id and clazz.id. This runs after onCreateView, so the views and the adapter
     * already exist.
     */
    protected void initData() {
        clazz = getArguments().getParcelable("class");
        loadTeachers();
        loadMembers();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshChatInfo();
    }

    /**
     * Looks the conversation up by the class's chatid, and is skipped while clazz or the chat
     * entry is missing.
     */
    private void refreshChatInfo() {
        com.elnoren.mobile.chat.manager.ConversationManager chatManager = com.elnoren.mobile.chat.manager.ConversationManager.getInstance(getContext());
        if (clazz != null) {
            ConversationInfo conversation = chatManager.getConversation(clazz.chatid);
            if (chatEntry != null) {
                chatEntry.setConversation(conversation);
            }
        }
    }

    private void loadTeachers() {
        // A custom parser replaces the default one, so the raw body goes through parseTeachers.
        // The observer follows this fragment's lifecycle: it shows the spinner while loading,
        // passes result 1 to onTeachersLoaded, shows the server message otherwise, and hides the
        // spinner when the request ends.
        RetrofitFactory.createBuilder()
                .setResponseParser(new BaseResponseParser<TeacherListData>() {

                    @Override
                    public TeacherListData parse(ResponseBody res) throws IOException {
                        String json = res.string();
                        return parseTeachers(json);
                    }
                })
                .baseUrl("https://course-service.example/")
                .create(CourseService.class)
                .getTeacherList(clazz.course.id, clazz.id)
                .observe(this, new Observer() {

                    @Override
                    public void onChanged(@Nullable Object response) {
                        onResponse((ApiResponse<TeacherListData>) response);
                    }

                    public void onResponse(@Nullable ApiResponse<TeacherListData> result) {
                        if (result.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (result.isSuccess()) {
                            if (result.data != null) {
                                if (result.data.getResult() == 1) {
                                    onTeachersLoaded(result.data);
                                } else {
                                    ToastUtil.showMessage(getContext(), result.data.getMsg());
                                }
                            }
                            loadingView.setVisibility(View.GONE);
                        } else if (result.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * An empty body returns a new, unfilled object. On result 1, Gson builds the object from the
     * inner "data" value alone, so result is set to 1 on it afterwards. Any other result copies
     * "msg". A parse exception is printed, and whatever object exists at that point is returned.
     */
    private TeacherListData parseTeachers(String json) {
        TeacherListData teacherListData = new TeacherListData();
        if (StringUtil.isEmpty(json)) {
            return teacherListData;
        }
        try {
            JSONObject dataObj = new JSONObject(json);
            int result = dataObj.optInt("result");
            if (result == 1) {
                String data = dataObj.optString("data");
                teacherListData = GsonProvider.getGson().fromJson(data, TeacherListData.class);
                teacherListData.setResult(1);
            } else {
                teacherListData.setResult(0);
                teacherListData.setMsg(dataObj.optString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return teacherListData;
    }

    /**
     * Adds a type-1 label before each non-empty group, so the adapter's size-minus-one count is
     * right. Entries are appended without clearing, then flowers are requested for teachers and
     * assistants.
     */
    private void onTeachersLoaded(TeacherListData teachersData) {
        if (teachersData.getTeamTeacherData() != null && !teachersData.getTeamTeacherData().isEmpty()) {
            StudentClassMember titleItem = new StudentClassMember();
            titleItem.setType(1);
            teachers.add(titleItem);
            teachers.addAll(teachersData.getTeamTeacherData());
        }
        if (teachersData.getTeamAssistantData() != null && !teachersData.getTeamAssistantData().isEmpty()) {
            StudentClassMember titleItem = new StudentClassMember();
            titleItem.setType(1);
            assistants.add(titleItem);
            assistants.addAll(teachersData.getTeamAssistantData());
        }
        memberAdapter.notifyDataSetChanged();
        refreshFlowerData(ROLE_TEACHER);
    }

    /**
     * The old loader is destroyed first because initLoader reuses an existing loader with the same
     * id and its old arguments. Destroying it makes each call build a new DataLoader for the new
     * URL.
     */
    private void loadMembers() {
        getLoaderManager().destroyLoader(LOADER_ID);
        int requestPage = pageIndex < 1 ? 1 : pageIndex + 1;
        String apiUrl = sortOrder == ORDER_BY_SCORE ?
                com.elnoren.fanya.common.api.CourseApi.getMemberUrlByScore(clazz.course.id, clazz.id, -1L, requestPage, pageSize) :
                com.elnoren.fanya.common.api.CourseApi.getMemberUrlByDefault(clazz.course.id, clazz.id, -1L, requestPage, pageSize);

        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);

        // The loading indicator shows for the first page.
        if (requestPage == 1) {
            loadingView.setVisibility(View.VISIBLE);
        }
        getLoaderManager().initLoader(LOADER_ID, args, new MemberLoaderCallbacks());
    }

    /**
     * Builds a DataLoader from the bundle holding the URL, and frees the loader as soon as its
     * result is delivered so the next loadMembers starts cleanly.
     */
    private class MemberLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @NonNull
        @Override
        public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
            Loader<Result> loader = null;
            if (id == LOADER_ID) {
                DataLoader dataLoader = new DataLoader(getActivity(), args);
                dataLoader.setOnCompleteListener(loaderListener);
                loader = dataLoader;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(@NonNull Loader loader, Object result) {
            handleLoadResult((Loader<Result>) loader, (Result) result);
        }

        public void handleLoadResult(@NonNull Loader<Result> loader, Result result) {
            int loaderId = loader.getId();
            getLoaderManager().destroyLoader(loaderId);
            if (loaderId == LOADER_ID) {
                onMembersLoaded(result);
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader loader) {
        }
    }

    /**
     * Fills the Result through parseMembers, so onMembersLoaded only reads the status, data and
     * message.
     */
    private DataLoader.OnCompleteListener loaderListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            if (id == LOADER_ID) {
                parseMembers(result);
            }
        }
    };

    /**
     * An empty body leaves the result untouched. On status 1, "data" is parsed as ListData of
     * StudentClassMember, and a null parse becomes an empty ListData so onMembersLoaded can read
     * the page fields. Otherwise "msg" is copied. The status is set last, so a parse exception,
     * which is swallowed, leaves the earlier status.
     */
    private void parseMembers(Result result) {
        String json = result.getRawData();
        if (StringUtil.isEmpty(json)) {
            return;
        }

        try {
            JSONObject dataObj = new JSONObject(json);
            int status = dataObj.optInt("result");

            if (status == 1) {
                String data = dataObj.optString("data");
                ParameterizedType type = DataParser.type(ListData.class, StudentClassMember.class);
                result.setData((ListData<StudentClassMember>) GsonProvider.getGson().fromJson(data, type));
                if (result.getData() == null) {
                    result.setData(new ListData<StudentClassMember>());
                }
            } else {
                String err = dataObj.optString("msg");
                result.setMessage(err);
            }
            result.setStatus(status);
        } catch (Exception e) {
        }
    }

    /**
     * The server's page becomes pageIndex. Page 1 or below clears the students and adds a label
     * only when the page has rows, and later pages append. With pageCount 3, page 1 keeps
     * load-more enabled and page 3 shows no more data. Flowers are then requested for every
     * student loaded so far. A failed status shows the message, and the spinner is hidden in both
     * cases.
     */
    private void onMembersLoaded(Result result) {
        if (result.getStatus() == 1) {
            ListData<StudentClassMember> data = (ListData) result.getData();
            pageIndex = data.getPage();
            totalCount = data.getAllCount();
            List<StudentClassMember> students = data.getList();
            if (pageIndex <= 1) {
                this.students.clear();
                if (students != null && !students.isEmpty()) {
                    StudentClassMember titleItem = new StudentClassMember();
                    titleItem.setType(1);
                    this.students.add(titleItem);
                }
            }
            if (students != null) {
                this.students.addAll(students);
            }
            memberAdapter.notifyDataSetChanged();
            if (pageIndex < data.getPageCount()) {
                loadMoreView.setLoadEnable(true);
                loadMoreView.finishLoading();
            } else {
                loadMoreView.setLoadEnable(false);
                loadMoreView.showNoMoreData();
            }
            refreshFlowerData(ROLE_STUDENT);
        } else {
            ToastUtil.showToast(getActivity(), result.getMessage());
        }
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Creates the flower manager once; its listener redraws the whole adapter when flowers arrive.
     * The teacher role collects ids from teachers and assistants, and any other role collects them
     * from students.
     */
    protected void refreshFlowerData(int role) {
        if (flowerManager == null) {
            flowerManager = new UserFlowerManager(getActivity(), getLoaderManager());
            flowerManager.setOnFlowerLoadedListener(new UserFlowerManager.OnFlowerLoadedListener() {
                @Override
                public void onFlowerLoaded() {
                    memberAdapter.notifyDataSetChanged();
                }
            });
        }
        List<String> listUids = new ArrayList<>();
        if (role == ROLE_TEACHER) {
            List<String> uids = getTeacherUids();
            if (uids != null) {
                listUids.addAll(uids);
            }
        } else {
            List<String> uids = getStudentUids();
            if (uids != null) {
                listUids.addAll(uids);
            }
        }
        flowerManager.loadFlowers(listUids);
    }

    /**
     * Skips label entries and keys students by uid.
     */
    private List<String> getStudentUids() {
        List<String> uids = new ArrayList<>();
        for (StudentClassMember student : students) {
            if (student.getType() != 1) {
                uids.add(student.getUid());
            }
        }
        return uids;
    }

    /**
     * Skips label entries and keys teachers and assistants by userId.
     */
    private List<String> getTeacherUids() {
        List<String> uids = new ArrayList<>();
        for (StudentClassMember item : teachers) {
            if (item.getType() != 1) {
                uids.add(item.getUserId());
            }
        }
        for (StudentClassMember item : assistants) {
            if (item.getType() != 1) {
                uids.add(item.getUserId());
            }
        }
        return uids;
    }

    /**
     * Returns null until the first flower refresh. Otherwise it looks up by uid, falling back to
     * userId when uid is empty, the same key the adapter gives the flower view.
     */
    private UserFlower getFlower(StudentClassMember member) {
        if (flowerManager == null) {
            return null;
        }
        String uid = member.getUid();
        uid = StringUtil.isEmpty(uid) ? member.getUserId() : uid;
        return flowerManager.getUserFlower(uid);
    }

    /**
     * Passes the class under the same "class" key that initData reads.
     */
    private void openSearch() {
        Intent intent = new Intent(getActivity(), StudentClassSearchActivity.class);
        Bundle argument = new Bundle();
        argument.putParcelable("class", clazz);
        intent.putExtras(argument);
        getActivity().startActivity(intent);
    }

    /**
     * Finishes the host activity only when the tapped view is the left title-bar button.
     */
    @NBSInstrumented
    private class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (view == leftButton) {
                getActivity().finish();
            }
        }
    }
}
