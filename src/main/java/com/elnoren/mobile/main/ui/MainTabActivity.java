package com.elnoren.mobile.main.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragmentActivity;
import com.elnoren.mobile.note.ui.NoteListFragment;

/**
 * The main screen: a tab bar (Home, Notices, Me, Notes) over the selected tab's page.
 */
public class MainTabActivity extends BaseFragmentActivity {
    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_notice, R.id.tab_me, R.id.tab_notes};
    private static final int TAB_NOTES = 3;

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
        Fragment notes = getSupportFragmentManager().findFragmentByTag("notes");
        if (index == TAB_NOTES && notes == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.tab_page, new NoteListFragment(), "notes").commit();
        } else if (notes != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            (index == TAB_NOTES ? transaction.show(notes) : transaction.hide(notes)).commit();
        }
    }
}
