package com.elnoren.mobile.main.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragmentActivity;
import com.elnoren.mobile.main.branch.PersonCenterFragment;

/**
 * The main screen: a tab bar (Home, Notices, Me) over the selected tab's page.
 */
public class MainTabActivity extends BaseFragmentActivity {
    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_notice, R.id.tab_me};
    private static final String PAGE_TAG = "tab";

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
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < TAB_IDS.length; i++) {
            Fragment page = manager.findFragmentByTag(PAGE_TAG + i);
            if (page != null && i != index) {
                transaction.hide(page);
            }
        }
        Fragment page = manager.findFragmentByTag(PAGE_TAG + index);
        if (page != null) {
            transaction.show(page);
        } else if ((page = createPage(index)) != null) {
            transaction.add(R.id.tab_page, page, PAGE_TAG + index);
        }
        transaction.commitNow();
        tabContent.setVisibility(page == null ? View.VISIBLE : View.GONE);
    }

    /**
     * @return the page of tab {@code index}, or null while that tab shows only its title
     */
    private Fragment createPage(int index) {
        switch (index) {
            case 2:
                return new PersonCenterFragment();
            default:
                return null;
        }
    }
}
