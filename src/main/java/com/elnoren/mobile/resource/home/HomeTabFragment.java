/*
 * Shows a home page as a toolbar over a ViewFlipper whose children hold a web page (0), a VR view
 * (1), a native course list (2) or a group list (3), chosen from the home URL. refreshToolbar
 * picks that URL from the account's active invite code or from AppConfig, sets the title, and
 * hands the URL to loadPageUrl. loadPageUrl derives the toolbar color and picks the flipper child.
 * Account callbacks, InviteCodeManager observers, EventBus events and popup selections all funnel
 * back into refreshToolbar. initData must run after onCreateView has built the toolbar, so it is
 * deferred from onActivityCreated.
 */
package com.elnoren.mobile.resource.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.common.utils.CommonUtils;
import com.elnoren.log.CLog;
import com.elnoren.popup.PopupMenuBuilder;
import com.elnoren.mobile.NoteUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseTabFragment;
import com.elnoren.mobile.group.branch.GroupListFragment;
import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.main.MainManager;
import com.elnoren.mobile.main.Model.BackTopEvent;
import com.elnoren.mobile.main.Model.RefreshHomeEvent;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.push.PushManager;
import com.elnoren.mobile.resource.CourseFragment;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.mobile.rss.data.RssSettings;
import com.elnoren.mobile.study.home.InviteCode;
import com.elnoren.mobile.study.home.InviteCodeCallback;
import com.elnoren.mobile.study.home.InviteCodeManager;
import com.elnoren.mobile.study.home.InviteCodePopup;
import com.elnoren.mobile.vr.VrFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.scan.QrCodeHelper;
import com.elnoren.scan.ScanOptions;
import com.elnoren.study.account.AccountHandler;
import com.elnoren.study.account.AccountListener;
import com.elnoren.study.account.AccountListener3;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginAction;
import com.elnoren.network.util.UrlQueryParser;
import com.elnoren.util.DensityUtils;
import com.elnoren.util.StringUtils;
import com.elnoren.util.Task;
import com.elnoren.util.TaskRunner;
import com.elnoren.widget.CToolbar;
import com.fanzhou.AppConfig;
import com.fanzhou.bookstore.util.BookstorePrefs;
import com.fanzhou.util.DigestUtil;
import com.fanzhou.util.StringUtil;
import com.fanzhou.widget.SwipeBackContainer;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class HomeTabFragment extends BaseTabFragment {

    /**
     * Argument key and saved-state key for fromHomeActivity. newInstanceWithFlag, onCreate,
     * onSaveInstanceState and onCreateView all use the same key.
     */
    public static final String KEY_HOME_ACTIVITY = "homeActivity";
    private CToolbar toolbar;
    private ViewFlipper contentFlipper;
    private WebAppViewerFragment webAppFragment;
    private CourseFragment courseFragment;
    /**
     * Holds -1 until the first loadPageUrl. refreshToolbar calls loadPageUrl before applying this
     * value as the background, so the page it loads always supplies the color.
     */
    private int toolbarColor = -1;
    /**
     * True only when the copy was built by newInstanceWithFlag(true). Through shouldShowBackAction
     * it drives the back arrow, the invite-code popup on the title, and the home state 1/0 kept in
     * InviteCodeManager.
     */
    private boolean fromHomeActivity;
    /**
     * Created in initData, so it stays null until the deferred task has run. updateToolbarState
     * and onActivityResult both use it.
     */
    private InviteCodePopup homeDataManager;

    /**
     * Attached to the popup only in the back-action copy. Choosing a code reloads the toolbar and
     * page; closing the popup turns the title arrow back down and swaps the right actions back.
     */
    private InviteCodePopup.InviteCodeSelectListener inviteCodeListener = new InviteCodePopup.InviteCodeSelectListener() {
        @Override
        public void onInviteCodeSelected(InviteCode code) {
            refreshToolbar();
        }

        @Override
        public void onDismissed() {
            updateToolbarState(false);
        }
    };

    /**
     * Fires once the page is scrolled past three screen heights, e.g. more than 5760px on a
     * 1920px-tall display. If back-to-top is enabled, it then sets MainManager's tab mode to 0 and
     * notifies tab listeners.
     */
    WebAppViewerFragment.OnScrollListener scrollListener = new WebAppViewerFragment.OnScrollListener() {
        @Override
        public void onScroll(WebView webView) {
            if (webView.getScrollY() > (getResources().getDisplayMetrics().heightPixels * 3)) {
                if (MainManager.getInstance().isBackTopEnabled(getContext())) {
                    MainManager.getInstance().setTabMode(0);
                    MainManager.getInstance().notifyTabChanged();
                }
            }
        }
    };

    public HomeTabFragment() {

    }

    public static HomeTabFragment newInstance() {
        return new HomeTabFragment();
    }

    /**
     * Puts isHome into the arguments; onCreateView reads it back, so the flag survives recreation
     * of the fragment.
     */
    public static HomeTabFragment newInstanceWithFlag(boolean isHome) {
        HomeTabFragment fragment = new HomeTabFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_HOME_ACTIVITY, isHome);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the flag after recreation. onCreateView reads the arguments afterwards, so an
        // argument value, when present, overrides this one.
        if (savedInstanceState != null) {
            fromHomeActivity = savedInstanceState.getBoolean(KEY_HOME_ACTIVITY, false);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_HOME_ACTIVITY, fromHomeActivity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            fromHomeActivity = bundle.getBoolean(KEY_HOME_ACTIVITY, false);
        }
        // Home state is 1 while this copy has a view; onDestroyView sets it back to 0.
        if (fromHomeActivity) {
            InviteCodeManager.getInstance().setHomeState(getContext(), 1);
        }
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initViews(view);
        // The home copy is wrapped so a swipe acts as back. Inside HomeActivity the gesture is
        // turned off, leaving only the toolbar's back action.
        if (shouldShowBackAction()) {
            SwipeBackContainer swipeLayout = new SwipeBackContainer(getContext());
            swipeLayout.init();
            if (getActivity() instanceof HomeActivity) {
                swipeLayout.setEnableGesture(false);
            }
            swipeLayout.setOnSwipeBackListener(new SwipeBackContainer.OnSwipeBackListener() {
                @Override
                public void onSwipeBack() {
                    getActivity().onBackPressed();
                }
            });
            return swipeLayout.wrap(view);
        }
        return view;
    }

    private void initViews(View rootView) {
        toolbar = (CToolbar) rootView.findViewById(R.id.toolbar);
        View leftLayout = toolbar.getLeftActionLayout();
        // Adds 10dp to the existing right padding of the left action area; the other paddings are
        // kept as they are.
        leftLayout.setPadding(leftLayout.getPaddingLeft(), leftLayout.getPaddingTop(),
                leftLayout.getPaddingRight() + DensityUtils.dp2px(getContext(), 10.0F), leftLayout.getPaddingBottom());
        if (shouldShowBackAction()) {
            toolbar.getBottomLine().setVisibility(View.INVISIBLE);
        }
        // A tap on the toolbar scrolls the web page to the top, but only while that fragment is
        // attached.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webAppFragment != null && webAppFragment.isAdded()) {
                    webAppFragment.scrollToTop();
                }
            }
        });
        toolbar.setOnActionClickListener(toolbarActionListener);
        if (shouldShowBackAction()) {
            toolbar.getLeftAction().setVisibility(View.VISIBLE);
        } else {
            toolbar.getLeftAction().setVisibility(View.GONE);
        }
        toolbar.getTitleView().setOnClickListener(titleClickListener);

        // In the home copy the second right action carries the hide text but stays hidden until
        // updateToolbarState(true) shows it. In the tab copy it becomes a visible invite-code
        // button with 8dp text and a scan icon above, which opens showPopupMenu.
        if (shouldShowBackAction()) {
            toolbar.getRightAction2().setActionText(getString(R.string.string_home_toolbar_hide));
            toolbar.getRightAction2().setVisibility(View.GONE);
        } else {
            TextView rightAction2 = toolbar.getRightAction2();
            rightAction2.setText(R.string.string_home_toolbar_invite_code);
            rightAction2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0F);
            rightAction2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_invite_scan_black, 0, 0);
            rightAction2.setCompoundDrawablePadding(DensityUtils.dp2px(getContext(), 2.0F));
            rightAction2.setVisibility(View.VISIBLE);
        }
        contentFlipper = (ViewFlipper) rootView.findViewById(R.id.vf_fragment);
        // A blank web fragment goes into container 0 straight away. When loadPageUrl later finds
        // it still attached, it updates it with updateParams instead of replacing it.
        WebViewerParams params = new WebViewerParams();
        params.setUrl("about:blank");
        params.setUseClientTool(0);
        params.setCanPull(true);
        webAppFragment = WebAppViewerFragment.newInstance(params);
        getChildFragmentManager().beginTransaction()
                .add(R.id.fragment_container, webAppFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posting waits until the current main-thread message is done. TaskRunner then runs
        // initData, which registers listeners and does the first refresh.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                TaskRunner.execute(new Task() {
                    @Override
                    public void run() throws Throwable {
                        initData();
                    }
                });
            }
        });
    }

    private void initData() {
        try {
            // The check matters because initData runs again each time the view is recreated, and
            // EventBus throws if a subscriber registers twice. Any failure here is only printed.
            if (!EventBus.getDefault().isRegistered(HomeTabFragment.this)) {
                EventBus.getDefault().register(HomeTabFragment.this);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        AccountManager.getInstance().addLifecycleCallback(this, accountListener);
        AccountManager.getInstance().addAccountHandler(this, accountHandler);
        // A new popup is built on every initData run. Only the home copy gets the select listener,
        // so selections never reach the tab copy.
        homeDataManager = new InviteCodePopup(this);
        if (shouldShowBackAction()) {
            homeDataManager.setSelectListener(inviteCodeListener);
        }
        // The redirect check runs before this copy loads its own page.
        redirectIfNeeded();
        refreshToolbar();
    }

    private void redirectIfNeeded() {
        try {
            // Only the root copy in MainTabActivity, with an empty navigator stack, can redirect.
            // It pushes a home copy when the stored invite data has hasUnithp 1 and the unit
            // status is 1. Failures, such as data not loaded yet, are ignored; homeListener calls
            // this again once codes are fetched.
            if (getActivity() instanceof MainTabActivity && !fromHomeActivity && !getNavigator().canGoBack()) {
                int enableInvitecode = InviteCodeManager.getInstance().loadInviteCodeData(getContext()).getHasUnithp();
                int notificationSetting = InviteCodeManager.getInstance().getUnithpStatus(getContext());
                if (enableInvitecode == 1 && notificationSetting == 1) {
                    getNavigator().openFragment(HomeTabFragment.newInstanceWithFlag(true), false);
                }
            }
        } catch (Throwable e) {
        }
    }

    private CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(View v) {
            // The left action acts as back and the second right action opens the popup menu. The
            // two checks are independent, but a given view matches at most one.
            if (v == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            }

            if (v == toolbar.getRightAction2()) {
                showPopupMenu();
            }
        }
    };

    private void showPopupMenu() {
        List<String> datas = new ArrayList<>();
        // Menu entries come from a string-array resource. Clicks are matched by their text against
        // the to_scan and inviteCode_title strings, so the array entries must equal those strings.
        // Guests are sent to log in. For others, request 889 is started on the activity, so its
        // result reaches the activity's onActivityResult.
        datas.addAll(Arrays.asList(getResources().getStringArray(R.array.home_popupwindow_unit)));
        toolbar.popupMenu(toolbar.getRightAction2(), datas, new PopupMenuBuilder.MenuItemClickListener() {
            @Override
            public void onItemClick(String menuStr) {
                if (Objects.equals(menuStr, getString(R.string.to_scan))) {
                    startScan();
                } else if (StringUtil.isEqual(menuStr, getString(R.string.inviteCode_title))) {
                    if (AccountManager.getInstance().isGuest()) {
                        AccountManager.getInstance().ensureLoggedIn();
                    } else {
                        Intent intent = new Intent(getContext(), InvitationCodeActivity.class);
                        intent.putExtra("fromWhere", "home_update");
                        intent.putExtra("mustBindHome", 0);
                        getActivity().startActivityForResult(intent, 889);
                    }
                }
            }
        });
    }

    /**
     * When isUp is true, the popup opens under the toolbar, the title shows an up arrow, and right
     * action 2 replaces right action 1; false reverses all of this. The arrow is blue when
     * toolbarColor equals the home_toolbar resource and white for any other color, the same test
     * refreshToolbar uses.
     */
    private void updateToolbarState(boolean isUp) {
        if (isUp) {
            homeDataManager.show(toolbar);
            if (toolbarColor == getResources().getColor(R.color.home_toolbar)) {
                toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_up, 0);
            } else {
                toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.white_ic_up, 0);
            }
            toolbar.getRightAction().setVisibility(View.GONE);
            toolbar.getRightAction2().setVisibility(View.VISIBLE);
        } else {
            if (toolbarColor == getResources().getColor(R.color.home_toolbar)) {
                toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
            } else {
                toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.white_ic_down, 0);
            }
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            toolbar.getRightAction2().setVisibility(View.GONE);
        }
    }

    private View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // isFastClick drops rapid repeat taps.
            if (CommonUtils.isFastClick()) return;
            int viewId = view.getId();
            // Only the home copy reacts. The popup opens after requireLogin has run its action.
            if (view == toolbar.getTitleView() && shouldShowBackAction()) {
                AccountManager.getInstance().requireLogin(HomeTabFragment.this, new LoginAction() {
                    @Override
                    public void run() {
                        updateToolbarState(true);
                    }
                });
            }
        }
    };

    protected void startScan() {
        MobclickAgent.onEvent(getActivity(), "scanner");
        // Request code 991 is started on the activity, so the scan result is delivered there.
        QrCodeHelper.startScan(getActivity(), 991,
                new ScanOptions.Builder().setEnabled(true).build());
    }

    private void openCreateCourse() {
        Intent intent = new Intent(getActivity(), CreateCourseActivity.class);
        intent.putExtra("folderId", -1);
        intent.putExtra("mode", 30721);
        startActivity(intent);
    }

    private View.OnClickListener newCourseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (CommonUtils.isFastClick()) return;
            openCreateCourse();
        }
    };

    /**
     * Once invite data changes, the toolbar and the redirect check are rerun, then the observer
     * unbinds itself, so each bind yields one update. Login, account change and the 885/886
     * results each bind it again before fetching or checking.
     */
    private InviteCodeCallback homeListener = new InviteCodeCallback() {
        @Override
        public void onDataChanged() {
            refreshToolbar();
            redirectIfNeeded();
            InviteCodeManager.getInstance().unbindObserver(HomeTabFragment.this);
        }

        @Override
        public boolean onError(String s) {
            return false;
        }
    };

    /**
     * On login the toolbar is refreshed from the stored data, the observer is bound, codes are
     * fetched again and push is registered. On logout the observer is only unbound, so a fetch
     * still in flight no longer touches the page.
     */
    private AccountListener accountListener = new AccountListener3() {
        @Override
        public void onLogin() {
            refreshToolbar();
            InviteCodeManager.getInstance().bindObserver(HomeTabFragment.this, homeListener);
            InviteCodeManager.getInstance().fetchInviteCodes(getContext());
            PushManager.getInstance().register(getActivity());
        }

        @Override
        public void onLogout() {
            InviteCodeManager.getInstance().unbindObserver(HomeTabFragment.this);
        }

        @Override
        public void onAccountChanged() {
            // Removing the course fragment and nulling the field makes the next teacher URL build
            // a fresh CourseFragment for the new account. Removal failures are ignored.
            if (courseFragment != null && courseFragment.isAdded()) {
                try {
                    getChildFragmentManager().beginTransaction().remove(courseFragment).commitAllowingStateLoss();
                    courseFragment = null;
                } catch (Throwable e) {

                }
            }
            refreshToolbar();
            // The page follows the account's invite code: its list is fetched again, and the
            // page is refreshed to its active code once it arrives.
            InviteCodeManager.getInstance().bindObserver(HomeTabFragment.this, homeListener);
            InviteCodeManager.getInstance().fetchInviteCodes(getContext());
        }
    };

    /**
     * The stored account was updated, e.g. with the invite code the popup switched to.
     */
    private AccountHandler accountHandler = new AccountHandler() {
        @Override
        public void onAccountUpdated() {
            // Routes a stored-account update through onAccountChanged, giving the same course
            // reset, refresh and refetch.
            accountListener.onAccountChanged();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A code re-validated with its unit's account (886) or whose info was completed (885) is
        // checked again; the page follows the server's answer.
        if ((requestCode == 886 || requestCode == 885) && resultCode == Activity.RESULT_OK && shouldShowBackAction()) {
            InviteCodeManager.getInstance().bindObserver(this, homeListener);
            homeDataManager.checkAgain(data.getStringExtra("inviteCode"));
        }
    }

    private View.OnClickListener newGroupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (CommonUtils.isFastClick()) return;
            startCreateGroup();
        }
    };

    /**
     * 刷新页头
     */
    @Subscribe
    public void refreshHomepage(RefreshHomeEvent event) {
        // Ignored while isFinishing() returns true.
        if (isFinishing()) {
            return;
        }
        if (shouldShowBackAction()) {
            refreshToolbar();
        } else {
            // Only the root tab copy, with nothing to go back to, opens HomeActivity; a tab copy
            // with pages pushed on top does nothing.
            if (!getNavigator().canGoBack()) {
                startActivity(new Intent(getActivity(), HomeActivity.class));
            }
        }
    }

    protected void refreshToolbar() {
        // Listeners can fire after the fragment is detached, and getResources would then throw.
        if (!isAdded()) {
            return;
        }
        String webUrl = NoteUrls.getHomeUrl();
        InviteCode inviteCode = null;
        try {
            // The tab copy never reads invite codes, so inviteCode stays null and webUrl stays the
            // default home URL.
            if (shouldShowBackAction()) {
                List<InviteCode> codeList = InviteCodeManager.getInstance().loadInviteCodeData(getContext()).getList();
                // The first code with isActive 1 wins. Any exception while loading is caught and
                // leaves the default URL.
                for (InviteCode code : codeList) {
                    if (code.getIsActive() == 1) {
                        inviteCode = code;
                        break;
                    }
                }
            }
            if (inviteCode != null) {
                // With an active code and a custom home that is non-empty and enabled, the custom
                // URL applies only when dwcode is "000000"; otherwise the default stays. With
                // custom home off or empty, the code's weburl is used. An empty weburl falls back
                // to the custom URL, or to NoteUrls.getHomeUrl() when that is blank.
                if (!StringUtils.isEmpty(AppConfig.CUSTOM_HOME_URL) && AppConfig.USE_CUSTOM_HOME) {
                    if (!StringUtil.isBlank(AppConfig.CUSTOM_HOME_URL) && "000000".equals(inviteCode.getDwcode())) {
                        webUrl = AppConfig.CUSTOM_HOME_URL;
                    }
                } else {
                    webUrl = inviteCode.getWeburl();
                    if (StringUtils.isEmpty(webUrl)) {
                        webUrl = StringUtil.isBlank(AppConfig.CUSTOM_HOME_URL) ? NoteUrls.getHomeUrl() : AppConfig.CUSTOM_HOME_URL;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String titleText = null;
        if (inviteCode != null) {
            // A code whose dwcode is "000000" shows the fixed title 应用; other codes show their
            // display name. A null title, or the tab copy, falls back to the tab_home string.
            titleText = "000000".equals(inviteCode.getDwcode()) ? "应用" : inviteCode.getDisplayname();
        }
        if (titleText == null || !shouldShowBackAction()) {
            titleText = getResources().getString(R.string.tab_home);
        }
        toolbar.setTitle(titleText);

        // Must run before the color block below, because loadPageUrl is what sets toolbarColor.
        loadPageUrl(webUrl);
        toolbar.setBackgroundColor(toolbarColor);
        // The home_toolbar color gets black text with getIconArrowLeft; any custom color gets
        // white text with getIconDarkArrowLeft.
        if (toolbarColor == getResources().getColor(R.color.home_toolbar)) {
            toolbar.getLeftAction().setActionIcon(toolbar.getIconArrowLeft());
            toolbar.getTitleView().setTextColor(Color.BLACK);
            toolbar.getRightAction().setTextColor(Color.BLACK);
            toolbar.getRightAction2().setTextColor(Color.BLACK);
        } else {
            toolbar.getLeftAction().setActionIcon(toolbar.getIconDarkArrowLeft());
            toolbar.getTitleView().setTextColor(Color.WHITE);
            toolbar.getRightAction().setTextColor(Color.WHITE);
            toolbar.getRightAction2().setTextColor(Color.WHITE);
        }
        if (!shouldShowBackAction()) {
            toolbar.getLeftAction().setVisibility(View.GONE);
        }
        // The drop-down arrow shows only in a logged-in home copy with custom home off. Custom
        // home, a guest, or the tab copy all clear the title drawables.
        if (AppConfig.USE_CUSTOM_HOME) {
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else if (!AccountManager.getInstance().isGuest() && shouldShowBackAction()) {
            if (toolbarColor == getResources().getColor(R.color.home_toolbar)) {
                toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
            } else {
                toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.white_ic_down, 0);
            }
        } else {
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }


    private void loadPageUrl(String url) {
        try {
            // An enabled, non-blank custom home URL overrides whatever refreshToolbar passed in.
            // An empty url falls back to the default home URL.
            if (AppConfig.USE_CUSTOM_HOME && !StringUtil.isBlank(AppConfig.CUSTOM_HOME_URL)) {
                url = AppConfig.CUSTOM_HOME_URL;
            } else {
                if (StringUtil.isEmpty(url)) {
                    url = NoteUrls.getHomeUrl();
                }
            }
            // new URL throws on a malformed string. The outer catch then leaves the page, the
            // flipper and toolbarColor unchanged. If the key appears more than once, the last
            // customizecolor value wins.
            Map<String, String> map = UrlQueryParser.parseQuery(new URL(url));
            String colorStr = null;
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (StringUtil.isEqual(entry.getKey(), "customizecolor")) {
                    colorStr = entry.getValue();
                }
            }
            // Reset on every load so a previous page's custom color does not carry over.
            toolbarColor = getResources().getColor(R.color.home_toolbar);
            if (StringUtils.isNotEmpty(colorStr)) {
                try {
                    // Read as hex with an optional 0x prefix, with alpha forced opaque. For
                    // example, "0x3a8bff" becomes "3A8BFF", then 0x3A8BFF | 0xFF000000 =
                    // 0xFF3A8BFF. Bad hex is printed and the resource color stays.
                    toolbarColor = 0xff000000 | Integer.parseInt(colorStr.replace("0x", "").trim().toUpperCase(), 16);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Without a value, the toolbar's RGB is appended so the page can match it; e.g. a
                // color of 0xFF336699 adds customizecolor=0x336699. The contains test skips
                // appending whenever the text appears anywhere in the URL, such as an empty value.
                if (!url.contains("customizecolor")) {
                    if (url.contains("?")) {
                        url += "&customizecolor=" + String.format("0x%06X", 0xFFFFFF & toolbarColor);
                    } else {
                        url += "?customizecolor=" + String.format("0x%06X", 0xFFFFFF & toolbarColor);
                    }
                }
            }

            WebViewerParams params = null;
            // The right action is cleared before branching; only the course and group branches set
            // it again.
            toolbar.getRightAction().clear();
            toolbar.getRightAction().setOnClickListener(null);
            // VR is tested first and needs no signature. Teacher and group URLs must also carry a
            // matching enc. Anything else loads in the web fragment.
            if (isVrUrl(url)) {
                VrFragment vrFragment = new VrFragment();
                Bundle bundle = new Bundle();
                bundle.putString("vrUrl", url);
                vrFragment.setArguments(bundle);
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container1, vrFragment)
                        .commitAllowingStateLoss();
                contentFlipper.setDisplayedChild(1);
            } else if (isTeacherUrl(url)) {
                // In web course mode, the course URL opens in the web fragment (child 0) instead
                // of the native CourseFragment.
                if (AccountManager.getInstance().isWebCourseMode()) {
                    params = new WebViewerParams();
                    params.setUrl(NoteUrls.getCourseUrl());
                    params.setTitle("课程");
                    params.setUseClientTool(0);
                    params.setCanPull(true);
                } else {
                    toolbar.getRightAction().setActionText(getString(R.string.string_home_toolbar_new_course));
                    toolbar.getRightAction().setOnClickListener(newCourseClickListener);

                    // An attached course fragment is reused, so its search-bar color stays the one
                    // from creation; onAccountChanged is what forces a new one.
                    if (courseFragment == null || !courseFragment.isAdded()) {
                        courseFragment = new CourseFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("toolBar", 2);
                        bundle.putInt("searchBarBackgroundColor", toolbarColor);
                        courseFragment.setHomeFragment(this);
                        courseFragment.setArguments(bundle);
                    }
                    if (!courseFragment.isAdded()) {
                        getChildFragmentManager().beginTransaction()
                                .replace(R.id.fragment_container2, courseFragment)
                                .commitAllowingStateLoss();
                    }
                    contentFlipper.setDisplayedChild(2);
                }
            } else if (isGroupUrl(url)) {
                toolbar.getRightAction().setActionText(getString(R.string.string_home_toolbar_new_group));
                toolbar.getRightAction().setOnClickListener(newGroupClickListener);
                // A new group list replaces container 3 on every load, with its own toolbar and
                // search bar turned off.
                GroupListFragment groupFragment = new GroupListFragment();
                Bundle args = new Bundle();
                args.putBoolean("toolbarEnable", false);
                args.putBoolean("searchbarEnable", false);
                args.putBoolean("groupMarketEnable", true);
                groupFragment.setArguments(args);

                getChildFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container3, groupFragment)
                        .commitAllowingStateLoss();
                contentFlipper.setDisplayedChild(3);
            } else {
                params = new WebViewerParams();
                params.setUrl(url);
                params.setUseClientTool(0);
                params.setCanPull(true);
            }


            // Only the web branch and the web-course branch set params. An attached web fragment
            // is updated in place; otherwise a new one built from params replaces container 0. The
            // scroll listener is set again each time.
            if (params != null) {
                if (webAppFragment == null || !webAppFragment.isAdded()) {
                    webAppFragment = WebAppViewerFragment.newInstance(params);
                }
                webAppFragment.setOnScrollListener(scrollListener);
                CLog.debug("HomeFragment isAdded : " + webAppFragment.isAdded());
                if (webAppFragment.isAdded()) {
                    webAppFragment.updateParams(params);
                } else {
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container, webAppFragment)
                            .commitAllowingStateLoss();
                }
                contentFlipper.setDisplayedChild(0);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private boolean isVrUrl(String url) {
        try {
            // True when any config key in the hash holds JSON with model "vr". Parse failures are
            // printed and give false.
            Map<String, String> map = parseHashParams(url);
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (StringUtil.isEqual(entry.getKey(), "config")) {
                    JSONObject config = NBSJSONObjectInstrumentation.init(entry.getValue());
                    String model = config.optString("model");
                    if (StringUtil.isEqual(model, "vr")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean isTeacherUrl(String url) {
        try {
            Map<String, String> map = parseHashQuery(url);
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (StringUtil.isEqual(entry.getKey(), "config")) {
                    JSONObject config = NBSJSONObjectInstrumentation.init(entry.getValue());
                    String model = config.optString("model");
                    String enc = config.optString("enc");
                    // enc, lowercased, must equal DigestUtil.digest of a fixed prefix joined with
                    // everything before the last '#'. A change anywhere before that '#'
                    // invalidates it, and a URL without '#' never matches.
                    int index = url.lastIndexOf("#");
                    if (index != -1 && StringUtil.isEqual(DigestUtil.digest("URL_SALT_PLACEHOLDER" + url.substring(0, index)), enc.toLowerCase()) && StringUtil.isEqual(model, "teacher")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean isGroupUrl(String url) {
        try {
            Map<String, String> map = parseHashQuery(url);
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (StringUtil.isEqual(entry.getKey(), "config")) {
                    JSONObject config = NBSJSONObjectInstrumentation.init(entry.getValue());
                    String model = config.optString("model");
                    String enc = config.optString("enc");
                    // The same signature rule as isTeacherUrl, but for model "group".
                    int index = url.lastIndexOf("#");
                    if (index != -1 && StringUtil.isEqual(DigestUtil.digest("URL_SALT_PLACEHOLDER" + url.substring(0, index)), enc.toLowerCase()) && StringUtil.isEqual(model, "group")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 得到href的参数
     * http://host.example/ccc/bbbb?aaa=111&bbb=222&ccc=333#xxx=444&ttt=555
     * 将返回[xxx=444&ttt=555]
     *
     * @param url 要得到href参数的页面对应的url地址
     * @return 返回由url中href的参数获得的HashMap对象
     * @throws UnsupportedEncodingException 抛出的异常
     */
    private Map<String, String> parseHashParams(String url) throws UnsupportedEncodingException {
        // With no '#', indexOf returns -1, so the whole URL is split. Parts without '=', or
        // starting with it, become raw keys with null values, and empty values become null; e.g.
        // "a=1&b=&c" gives {a=1, b=null, c=null}. A repeated key keeps its first position but
        // takes the later value.
        String query = url.substring((url.indexOf("#") + 1));
        String[] params = query.split("&");
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (params != null) {
            for (String param : params) {
                String name = "";
                String value = "";
                int i = param.indexOf("=");
                name = i > 0 ? URLDecoder.decode(param.substring(0, i), "UTF-8") : param;
                value = (i > 0 && param.length() > (i + 1)) ? URLDecoder.decode(param.substring(i + 1), "UTF-8") : null;
                map.put(name, value);
            }
        }
        return map;
    }

    /**
     * 得到Href中的参数
     * http://host.example/ccc/bbbb?aaa=111&bbb=222&ccc=333#xxx=444&ttt=555
     * 将返回[xxx=444&ttt=555]
     *
     * @param url 得到Href中的参数的对应页面的url
     * @return 返回由href参数构成的HashMap对象
     * @throws UnsupportedEncodingException 抛出的异常
     */
    private Map<String, String> parseHashQuery(String url) throws UnsupportedEncodingException {
        // Behaves the same as parseHashParams; the teacher and group checks use this copy.
        String query = url.substring((url.indexOf("#") + 1));
        String[] params = query.split("&");
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (params != null) {
            for (String param : params) {
                String name = "";
                String value = "";
                int i = param.indexOf("=");
                name = i > 0 ? URLDecoder.decode(param.substring(0, i), "UTF-8") : param;
                value = (i > 0 && param.length() > (i + 1)) ? URLDecoder.decode(param.substring(i + 1), "UTF-8") : null;
                map.put(name, value);
            }
        }
        return map;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            refreshWebFragment();
        }
    }

    private void refreshWebFragment() {
        boolean isHandled = false;
        // A modified time above 0 marks a pending change. The web fragment in container 0 reloads
        // and the mark is cleared, but only if that fragment exists, so otherwise the mark waits.
        // Guests get a reload every time the tab becomes visible.
        long timeModified = RssSettings.getModifiedTime(getActivity());
        if (timeModified > 0) {
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null && fragment instanceof WebAppViewerFragment) {
                isHandled = true;
                ((WebAppViewerFragment) fragment).refresh(1);
                RssSettings.setModifiedTime(getActivity(), 0L);
            }
        }
        if (!isHandled) {
            if (AccountManager.getInstance().isGuest()) {
                Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragment_container);
                if (fragment != null && fragment instanceof WebAppViewerFragment) {
                    isHandled = true;
                    ((WebAppViewerFragment) fragment).refresh(1);
                }
            }
        }
    }

    @Subscribe
    public void onBackTop(BackTopEvent event) {
        // Reacts only to events for tab index 0, and only while the web fragment is attached.
        if (event.getTabIndex() == 0 && webAppFragment != null && webAppFragment.isAdded()) {
            webAppFragment.scrollWebTo(0, 0);
        }
    }

    /**
     * A value of 1 shows the new-course action; any other value clears the right action and its
     * listener.
     */
    public void updateRightAction(int showCreateNewGroupOrCourse) {
        if (showCreateNewGroupOrCourse == 1) {
            toolbar.getRightAction().setActionText(getString(R.string.string_home_toolbar_new_course));
            toolbar.getRightAction().setOnClickListener(newCourseClickListener);
        } else {
            toolbar.getRightAction().clear();
            toolbar.getRightAction().setOnClickListener(null);
        }
    }

    public void startCreateGroup() {
        // The create-group screen opens only once requireLogin runs its action, with folder id
        // "0".
        AccountManager.getInstance().requireLogin(this, new LoginAction() {
            @Override
            public void run() {
                Intent intent = new Intent(getActivity(), CreateNewGroupActivity.class);
                intent.putExtra("folderid", "0");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Undoes the EventBus and lifecycle registrations done in initData, resets the home state
        // taken in onCreateView, and saves empty strings to BookstorePrefs.
        EventBus.getDefault().unregister(this);
        AccountManager.getInstance().removeLifecycleCallback(this);
        if (fromHomeActivity) {
            InviteCodeManager.getInstance().setHomeState(getContext(), 0);
        }
        BookstorePrefs.save(getActivity(), "", "");
        super.onDestroyView();
    }

    /**
     * Only the copy opened as the unit's own home page (HomeActivity, or pushed over the tab) has
     * the back action and the invite code selection.
     */
    private boolean shouldShowBackAction() {
        return fromHomeActivity;
    }
}
