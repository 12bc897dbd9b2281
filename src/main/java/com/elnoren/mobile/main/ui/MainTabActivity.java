package com.elnoren.mobile.main.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfoLoader;
import com.elnoren.mobile.app.BaseFragmentActivity;
import com.elnoren.mobile.notify.ui.NoticeListFragment;
import com.elnoren.mobile.wifi.PunchEvent;
import com.elnoren.mobile.wifi.PunchManager;
import com.elnoren.study.account.AccountManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main screen: a tab bar (Home, Notices, Me) over the selected tab's page.
 */
public class MainTabActivity extends BaseFragmentActivity {
    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_notice, R.id.tab_me};
    /** Each tab's page; a tab without one shows its title. */
    private static final Class<?>[] TAB_FRAGMENTS = {null, NoticeListFragment.class, null};

    private TextView tabContent;
    private TextView punchStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        tabContent = findViewById(R.id.tab_content);
        punchStatus = findViewById(R.id.punch_status);
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int index = i;
            findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
        }
        selectTab(0);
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
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * The last clock-in's result: a line above the tab bar after a successful one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPunchEvent(PunchEvent event) {
        if (!event.isPunching()) {
            punchStatus.setVisibility(event.getStatus().isSuccess() ? View.VISIBLE : View.GONE);
        }
    }

    void selectTab(int index) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        tabContent.setText(((TextView) findViewById(TAB_IDS[index])).getText());
        tabContent.setVisibility(TAB_FRAGMENTS[index] == null ? View.VISIBLE : View.GONE);
        findViewById(R.id.tab_page).setVisibility(TAB_FRAGMENTS[index] == null ? View.GONE : View.VISIBLE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < TAB_FRAGMENTS.length; i++) {
            Fragment page = fm.findFragmentByTag("tab" + i);
            if (i == index && TAB_FRAGMENTS[i] != null) {
                if (page == null) {
                    transaction.add(R.id.tab_page, Fragment.instantiate(this, TAB_FRAGMENTS[i].getName()), "tab" + i);
                } else {
                    transaction.show(page);
                }
            } else if (page != null) {
                transaction.hide(page);
            }
        }
        transaction.commit();
    }
}
