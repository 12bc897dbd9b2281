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
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.widget.TitleBarView;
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
}
