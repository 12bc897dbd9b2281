/*
 * Sets the title from "noticetitle" and shows NoticeListFragment2, built from all of the intent's
 * extras.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.BaseFragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import com.elnoren.mobile.R;

/**
 * A notice's page (extras "notice", "noticeId", "noticetitle", "folderId").
 */
public class NoticeBodyActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("noticetitle"));
        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, NoticeListFragment2.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
