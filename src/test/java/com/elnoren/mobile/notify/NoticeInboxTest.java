package com.elnoren.mobile.notify;

import static com.elnoren.mobile.notify.NoticeTestSupport.items;
import static com.elnoren.mobile.notify.NoticeTestSupport.layout;
import static com.elnoren.mobile.notify.NoticeTestSupport.loginAs;
import static com.elnoren.mobile.notify.NoticeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.notify.bean.Folders;
import com.fanzhou.widget.SwipeListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NoticeInboxTest {
    private MainTabActivity main;
    private SwipeListView list;

    @Before
    public void setUp() throws Exception {
        loginAs("student1");
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.tab_notice).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layout(main);
                list = (SwipeListView) main.findViewById(R.id.listView);
                return list != null && list.getAdapter() != null && items(list).size() > 0;
            }
        });
    }

    @Test
    public void theNoticesTabPagesTheInboxFromTheServer() throws Exception {
        List<Object> page1 = items(list);
        // Two folders, the pinned notice, then a page of 20.
        assertTrue(page1.get(0) instanceof Folders);
        assertEquals("课程通知", ((Folders) page1.get(0)).getFolderName());
        assertEquals(2 + 1 + 20, page1.size());
        assertEquals(1, ((NoticeInfo) page1.get(2)).getTop());
        final View footer = list.findViewById(R.id.tv_loading);
        ((View) footer.getParent()).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return items(list).size() > 23;
            }
        });
        // 28 received notices: 2 in a folder, 1 pinned, 20 on page 1, the other 5 on page 2.
        assertEquals(2 + 1 + 25, items(list).size());
    }
}
