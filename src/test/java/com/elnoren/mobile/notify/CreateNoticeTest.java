package com.elnoren.mobile.notify;

import static com.elnoren.mobile.notify.NoticeTestSupport.items;
import static com.elnoren.mobile.notify.NoticeTestSupport.layout;
import static com.elnoren.mobile.notify.NoticeTestSupport.loginAs;
import static com.elnoren.mobile.notify.NoticeTestSupport.nextStarted;
import static com.elnoren.mobile.notify.NoticeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.widget.TitleBarView;
import com.elnoren.mobile.fanya.ui.SelClazzReceiverActivity;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.notify.ui.CreateNoticeActivity2;
import com.elnoren.mobile.notify.widget.WordWrapViewReceiver;
import com.fanzhou.loader.HttpLoader;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CreateNoticeTest {
    private MainTabActivity main;
    private CreateNoticeActivity2 create;

    @Before
    public void setUp() throws Exception {
        loginAs("student1");
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.tab_notice).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layout(main);
                ListView inbox = main.findViewById(R.id.listView);
                return inbox != null && items(inbox).size() > 0;
            }
        });
        ((TitleBarView) main.findViewById(R.id.viewTitleBar)).btnRight.performClick();
        create = Robolectric.buildActivity(CreateNoticeActivity2.class, nextStarted(main, CreateNoticeActivity2.class))
                .setup().get();
    }

    /** Types {@code name} into the receiver field and picks the first contact suggested. */
    private void addReceiver(String name) throws Exception {
        final WordWrapViewReceiver receivers = create.findViewById(R.id.receiverView);
        final android.widget.ListAdapter suggestions = receivers.inputView.getAdapter();
        ((android.widget.Filterable) suggestions).getFilter().filter(name);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return suggestions.getCount() > 0;
            }
        });
        ListView popup = new ListView(create);
        popup.setAdapter(suggestions);
        receivers.onItemClick(popup, null, 0, 0);
    }

    @Test
    public void aNoticeWithTwoReceiversIsSentToBoth() throws Exception {
        addReceiver("王");
        addReceiver("张");
        ((EditText) create.findViewById(R.id.et_title)).setText("周五开会");
        ((EditText) create.findViewById(R.id.et_content)).setText("下午三点");
        ((TitleBarView) create.findViewById(R.id.viewTitleBar)).btnRight.performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return create.isFinishing();
            }
        });
        for (String puid : new String[]{"2003", "2004"}) {
            String answer = HttpLoader.get(StubServer.start().url() + "/apis/notice/list?puid=" + puid);
            JsonObject latest = new JsonParser().parse(answer).getAsJsonObject().getAsJsonObject("data")
                    .getAsJsonObject("notices").getAsJsonArray("list").get(0).getAsJsonObject();
            assertEquals("周五开会", latest.get("title").getAsString());
            assertEquals("[\"王芳\",\"张伟\"]", latest.get("toNames").toString());
        }
    }

    @Test
    public void photosStopAtTheLimitWithAToast() throws Exception {
        for (int i = 1; i <= 10; i++) {
            create.findViewById(R.id.btn_add_image).performClick();
            Intent pick = shadowOf(create).getNextStartedActivity();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            shadowOf(create).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("file:///sdcard/DCIM/p" + i + ".jpg")));
        }
        ListView photos = create.findViewById(R.id.imagePanel);
        assertEquals(9, photos.getAdapter().getCount());
        assertTrue(ShadowToast.showedToast("最多只能选择9张图片"));
    }

    @Test
    public void classesPickedThroughTheCourseReachTheirMembers() throws Exception {
        create.findViewById(R.id.btn_sel_course).performClick();
        final Intent[] picker = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                picker[0] = shadowOf(create).getNextStartedActivity();
                return picker[0] != null;
            }
        });
        ContainerFragmentActivity courses = Robolectric.buildActivity(ContainerFragmentActivity.class, picker[0])
                .setup().get();
        layout(courses);
        ListView courseList = courses.findViewById(R.id.listView);
        courseList.performItemClick(courseList, 0, 0);
        Intent classesIntent = nextStarted(courses, SelClazzReceiverActivity.class);
        SelClazzReceiverActivity classes = Robolectric.buildActivity(SelClazzReceiverActivity.class, classesIntent)
                .setup().get();
        ListView classList = (ListView) ((ViewGroup) classes.findViewById(android.R.id.content)).getChildAt(0);
        classList.setItemChecked(1, true);
        classes.onBackPressed();
        shadowOf(courses).receiveResult(classesIntent, shadowOf(classes).getResultCode(),
                shadowOf(classes).getResultIntent());
        assertTrue(courses.isFinishing());
        shadowOf(create).receiveResult(picker[0], shadowOf(courses).getResultCode(), shadowOf(courses).getResultIntent());

        ((EditText) create.findViewById(R.id.et_title)).setText("二班通知");
        ((TitleBarView) create.findViewById(R.id.viewTitleBar)).btnRight.performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return create.isFinishing();
            }
        });
        String answer = HttpLoader.get(StubServer.start().url() + "/apis/notice/list?puid=2004");
        assertTrue(answer.contains("二班通知"));
        answer = HttpLoader.get(StubServer.start().url() + "/apis/notice/list?puid=2003");
        assertTrue(!answer.contains("二班通知"));
    }
}
