/*
 * Hosts the main screen's four tab pages in one container, creating each page the first time its
 * tab is chosen and afterwards only hiding and showing it, so a page keeps its state while other
 * tabs are in front. Pages carry the tag "tab" plus their index, which lets a recreated activity
 * find the pages the fragment manager restored. Account log-in and log-out rebuild the Me page and
 * start or end the chat session. Clock-in results and scroll-to-top requests travel over EventBus,
 * which is registered only between onStart and onStop.
 */
package com.elnoren.mobile.main.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfoLoader;
import com.elnoren.mobile.app.BaseFragmentActivity;
import com.elnoren.mobile.chat.manager.ChatManager2;
import com.elnoren.mobile.main.MainManager;
import com.elnoren.mobile.main.branch.PersonCenterFragment;
import com.elnoren.mobile.main.Model.BackTopEvent;
import com.elnoren.mobile.main.Model.RefreshHomeEvent;
import com.elnoren.mobile.note.ui.NoteListFragment;
import com.elnoren.mobile.notify.ui.NoticeListFragment;
import com.elnoren.mobile.resource.home.HomeTabFragment;
import com.elnoren.mobile.study.webviewer.WebViewerLauncher;
import com.elnoren.mobile.wifi.PunchEvent;
import com.elnoren.mobile.wifi.PunchManager;
import com.elnoren.study.account.AccountListener3;
import com.elnoren.study.account.AccountManager;
import com.elnoren.widget.CToast;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main screen: a tab bar (Home, Notices, Me, Notes) over the selected tab's page.
 */
public class MainTabActivity extends BaseFragmentActivity {
    public static final int REQUEST_SCAN = 991;
    public static final int REQUEST_INVITE_CODE = 889;
    /**
     * TAB_IDS and TAB_TITLES are parallel arrays: an index means the same tab in both, in
     * tabFragments and in the "tab" tags.
     */
    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_notice, R.id.tab_me, R.id.tab_notes};
    private static final int[] TAB_TITLES = {R.string.tab_home, R.string.tab_notice, R.string.tab_me, R.string.tab_notes};

    private TextView tabContent;
    private TextView punchStatus;
    /**
     * A null entry means that tab's page has not been made yet, or was dropped by renewTab and is
     * made again on its next selection.
     */
    private final Fragment[] tabFragments = new Fragment[TAB_IDS.length];
    /**
     * Stays -1 until the first selectTab, so no tab counts as current before then.
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        tabContent = findViewById(R.id.tab_content);
        punchStatus = findViewById(R.id.punch_status);
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int index = i;
            // After recreation the fragment manager has already restored the pages; finding them
            // by the same tag used in selectTab stops a second copy from being added.
            tabFragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
            findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClicked(index);
                }
            });
        }
        // The runnable refreshes the tab titles whenever MainManager reports a tab change, so the
        // back-to-top label follows MainManager's state.
        MainManager.getInstance().setOnTabChangedListener(new Runnable() {
            @Override
            public void run() {
                updateTabTitles();
            }
        });
        // Runs after every entry of tabFragments is filled, so on recreation restored pages other
        // than Home are hidden rather than left overlapping it.
        selectTab(0);
        // Another account (or none) gets a fresh Me page (its profile, invite code and flowers) and
        // its own chat session, which pulls its conversations; a log-out ends the session.
        AccountManager.getInstance().addLifecycleCallback(this, new AccountListener3() {
            @Override
            public void onLogin() {
                renewTab(2);
                ChatManager2.getInstance(MainTabActivity.this).login(null, true);
            }

            @Override
            public void onLogout() {
                renewTab(2);
                ChatManager2.getInstance(MainTabActivity.this).logout();
            }
        });
        // Guests skip the app-list load.
        if (!AccountManager.getInstance().isGuest()) {
            // The unit's app list into the app-centre cache (blocking HTTP, off the main thread).
            final Context app = getApplicationContext();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    new AppInfoLoader().loadAppInfos(app);
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because onPunchEvent is sticky, registering here delivers the last PunchEvent at once,
        // so a clock-in finished while the screen was stopped still updates the status line.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Silent clock-in each time the main screen comes back.
        PunchManager.getInstance(this).tryPunch();
    }

    @Override
    protected void onStop() {
        // Unregisters before the superclass call, mirroring onStart; events posted while stopped
        // are missed except the sticky one redelivered on the next register.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * The last clock-in's result: a line above the tab bar after a successful one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPunchEvent(PunchEvent event) {
        // While a clock-in is still running the line keeps its current state; only a finished
        // attempt shows or hides it.
        if (!event.isPunching()) {
            punchStatus.setVisibility(event.getStatus().isSuccess() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The page of a tab, or null for a tab that shows only its title.
     */
    private Fragment createTabFragment(int index) {
        switch (index) {
            case 0:
                return HomeTabFragment.newInstance();
            case 1:
                return new NoticeListFragment();
            case 2:
                return new PersonCenterFragment();
            case 3:
                return new NoteListFragment();
            default:
                return null;
        }
    }

    private void onTabClicked(int index) {
        // A tab in back-to-top mode scrolls its page to the top when tapped again.
        if (index == currentTab && MainManager.getInstance().getBackTopTab() == index) {
            EventBus.getDefault().post(new BackTopEvent(index));
            MainManager.getInstance().setTabMode(-1);
            updateTabTitles();
        } else {
            selectTab(index);
        }
    }

    /**
     * Marks the chosen tab view as selected, then hides every other existing page and adds or
     * shows the chosen one in a single transaction, so only one page is ever visible.
     */
    void selectTab(int index) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabFragments.length; i++) {
            if (i != index && tabFragments[i] != null) {
                transaction.hide(tabFragments[i]);
            }
        }
        // The first visit creates the page and adds it under its tag; later visits only show it,
        // keeping its scroll position and loaded data.
        if (tabFragments[index] == null) {
            tabFragments[index] = createTabFragment(index);
            if (tabFragments[index] != null) {
                transaction.add(R.id.tab_container, tabFragments[index], "tab" + index);
            }
        } else {
            transaction.show(tabFragments[index]);
        }
        // commitAllowingStateLoss does not throw when called after the state has been saved, which
        // can happen when this is reached from onActivityResult or the account callbacks.
        transaction.commitAllowingStateLoss();
        currentTab = index;
        // The plain title text shows only when the tab has no page.
        tabContent.setVisibility(tabFragments[index] == null ? View.VISIBLE : View.GONE);
        tabContent.setText(TAB_TITLES[index]);
    }

    /**
     * Drops a tab's page so that it is made again, at once when it is the tab shown.
     */
    private void renewTab(int index) {
        // A page never made needs nothing; it is created on its first selection anyway.
        if (tabFragments[index] != null) {
            // The removal and any re-adding in selectTab are separate transactions, committed in
            // that order.
            getSupportFragmentManager().beginTransaction().remove(tabFragments[index]).commitAllowingStateLoss();
            tabFragments[index] = null;
            // Only the visible tab is rebuilt now; otherwise the null entry makes selectTab create
            // a fresh page on the next visit.
            if (currentTab == index) {
                selectTab(index);
            }
        }
    }

    /**
     * Back on another tab goes to the Home tab; on Home it leaves the main screen.
     */
    @Override
    public void onBackPressed() {
        if (currentTab != 0) {
            selectTab(0);
        } else {
            super.onBackPressed();
        }
    }

    private void updateTabTitles() {
        // The tab that MainManager holds in back-to-top mode shows the back-to-top label; every
        // other tab shows its own title.
        for (int i = 0; i < TAB_IDS.length; i++) {
            ((TextView) findViewById(TAB_IDS[i])).setText(
                    MainManager.getInstance().getBackTopTab() == i ? R.string.tab_back_top : TAB_TITLES[i]);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result changes nothing, for both request codes.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_SCAN && data != null) {
            // A scanned address opens in the web viewer; other text is shown as it is.
            String text = data.getStringExtra("result");
            if (text != null && (text.startsWith("http://") || text.startsWith("https://"))) {
                WebViewerLauncher.openWebViewer(this, null, text);
            } else {
                CToast.show(this, text);
            }
        } else if (requestCode == REQUEST_INVITE_CODE) {
            // A finished invite-code screen posts RefreshHomeEvent on EventBus.
            EventBus.getDefault().post(new RefreshHomeEvent());
        }
    }
}
