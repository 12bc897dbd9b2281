package com.elnoren.mobile.main.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragmentActivity;
import com.elnoren.mobile.notify.ui.NoticeListFragment;

/**
 * The main screen: a tab bar (Home, Notices, Me) over the selected tab's page.
 */
public class MainTabActivity extends BaseFragmentActivity {
    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_notice, R.id.tab_me};
    /** Each tab's page; a tab without one shows its title. */
    private static final Class<?>[] TAB_FRAGMENTS = {null, NoticeListFragment.class, null};

    private TextView tabContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        tabContent = findViewById(R.id.tab_content);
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
    }

    void selectTab(int index) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        tabContent.setText(((TextView) findViewById(TAB_IDS[index])).getText());
        tabContent.setVisibility(TAB_FRAGMENTS[index] == null ? View.VISIBLE : View.GONE);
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
