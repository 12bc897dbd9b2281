/*
 * Drives the notice compose screen end to end under Robolectric against the stub server. Each test
 * logs in as student1, opens the notices tab, taps the title bar's right button, and builds the
 * compose activity from the intent that tap started. The tests then fill the form or pick
 * receivers and press send. They wait for compose to finish, then check the stub server's notice
 * list or detail endpoints and, where a test needs it, hand compose's result back to the tab.
 * Robolectric records started activities instead of launching them, so every child screen is built
 * from its captured intent and its result is delivered by hand with receiveResult.
 */
package com.elnoren.mobile.notify;

import static com.elnoren.mobile.notify.NoticeTestSupport.addReceiver;
import static com.elnoren.mobile.notify.NoticeTestSupport.findText;
import static com.elnoren.mobile.notify.NoticeTestSupport.layout;
import static com.elnoren.mobile.notify.NoticeTestSupport.loginAs;
import static com.elnoren.mobile.notify.NoticeTestSupport.openNotices;
import static com.elnoren.mobile.notify.NoticeTestSupport.nextStarted;
import static com.elnoren.mobile.notify.NoticeTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.TimeUtil;
import com.elnoren.mobile.chat.widget.TitleBarView;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ui.SelPersonActivity;
import com.elnoren.mobile.fanya.ui.SelClazzReceiverActivity;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.notify.launcher.NoticeLauncher;
import com.elnoren.mobile.notify.ui.CreateNoticeActivity2;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.ui.NoticeListFragment;
import com.elnoren.mobile.notify.widget.SendNoticeHeaderView;
import com.elnoren.network.HttpClientFactory;
import com.fanzhou.loader.HttpLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.Request;

import stubserver.EditorRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CreateNoticeTest {
    /**
     * The notices tab, kept so that results from compose can be handed back to it and its sent row
     * inspected.
     */
    private MainTabActivity main;
    /**
     * A fresh compose screen for every test, built in setUp from compose.
     */
    private CreateNoticeActivity2 create;
    /**
     * This must be the exact intent the tab started, because receiveResult matches on that intent
     * to find the request it answers.
     */
    private Intent compose;

    @Before
    public void setUp() throws Exception {
        loginAs("student1");
        main = openNotices();
        ((TitleBarView) main.findViewById(R.id.viewTitleBar)).btnRight.performClick();
        compose = nextStarted(main, CreateNoticeActivity2.class);
        create = Robolectric.buildActivity(CreateNoticeActivity2.class, compose).setup().get();
    }

    @Test
    public void aNoticeWithTwoReceiversIsSentToBothAndItsTimeShowsOnTheSentRow() throws Exception {
        // The sent row lives on the notices fragment tagged "tab1"; its first child stays GONE
        // until a sent notice is handed back.
        SendNoticeHeaderView sentRow = ((NoticeListFragment) main.getSupportFragmentManager().findFragmentByTag("tab1"))
                .sendNoticeHeader;
        assertEquals(View.GONE, sentRow.getChildAt(0).getVisibility());
        // Each search term adds one receiver; the server checks below show "王" and "张" resolve to
        // 王芳 and 张伟.
        addReceiver(create, "王");
        addReceiver(create, "张");
        ((EditText) create.findViewById(R.id.et_title)).setText("周五开会");
        ((EditText) create.findViewById(R.id.et_content)).setText("下午三点");
        ((TitleBarView) create.findViewById(R.id.viewTitleBar)).btnRight.performClick();
        // Sending ends with compose finishing, so the server is only read once isFinishing turns
        // true.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return create.isFinishing();
            }
        });
        // The two receivers' puids; the new notice must be the first entry of each inbox list.
        for (String puid : new String[]{"2003", "2004"}) {
            String answer = HttpLoader.get(StubServer.start().url() + "/apis/notice/list?puid=" + puid);
            JsonObject latest = new JsonParser().parse(answer).getAsJsonObject().getAsJsonObject("data")
                    .getAsJsonObject("notices").getAsJsonArray("list").get(0).getAsJsonObject();
            assertEquals("周五开会", latest.get("title").getAsString());
            // toNames is compared as raw JSON text, so both the quoting and the order matter: 王芳
            // before 张伟, the order they were added.
            assertEquals("[\"王芳\",\"张伟\"]", latest.get("toNames").toString());
        }
        // Compose's result code and intent are passed to the tab by hand with the original intent;
        // only then does the sent row become visible.
        shadowOf(main).receiveResult(compose, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        // The result intent carries the sent notice as the parcelable "notice"; its insert time,
        // formatted by TimeUtil.formatTime, must appear in the row.
        NoticeInfo sent = shadowOf(create).getResultIntent().getParcelableExtra("notice");
        assertEquals(View.VISIBLE, sentRow.getChildAt(0).getVisibility());
        assertTrue(findText(sentRow, TimeUtil.formatTime(sent.getInsertTime(), main)) != null);
    }

    @Test
    public void photosStopAtTheLimitAndAreSentAsTheImageHostsAddresses() throws Exception {
        // Ten picks against a limit of nine: each tap starts an ACTION_GET_CONTENT pick, which is
        // answered with a file uri.
        for (int i = 1; i <= 10; i++) {
            create.findViewById(R.id.btn_add_image).performClick();
            Intent pick = shadowOf(create).getNextStartedActivity();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            // Each photo is three bytes, and the last byte is its number i, so photo 3 ends in 3
            // and can be matched to its upload later.
            File photo = new File(create.getCacheDir(), "p" + i + ".jpg");
            Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) i});
            shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        }
        ListView photos = create.findViewById(R.id.imagePanel);
        // The tenth pick is refused: the panel keeps 9 entries and the limit toast has been shown.
        assertEquals(9, photos.getAdapter().getCount());
        assertTrue(ShadowToast.showedToast("最多只能选择9张图片"));

        // The receiver found by "王" has puid 2004, as the picker test shows, which is why the
        // detail below is fetched as puid 2004.
        addReceiver(create, "王");
        ((TitleBarView) create.findViewById(R.id.viewTitleBar)).btnRight.performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return create.isFinishing();
            }
        });
        NoticeInfo sent = shadowOf(create).getResultIntent().getParcelableExtra("notice");
        // The sent notice's id from the result intent selects its detail on the stub server.
        String answer = HttpLoader.get(StubServer.start().url() + "/apis/notice/detail?puid=2004&noticeId=" + sent.getId());
        JsonArray imgs = new JsonParser().parse(answer).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("imgs");
        assertEquals(9, imgs.size());
        // Upload order follows pick order: entry i must be an address the image host recorded and
        // must return the bytes of photo i+1, so entry 0 ends in byte 1.
        for (int i = 0; i < imgs.size(); i++) {
            assertTrue(EditorRoutes.uploadedImages().containsKey(imgs.get(i).getAsString()));
            // The image host serves each photo's bytes at its address.
            assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) (i + 1)}, HttpClientFactory.createDefaultClient()
                    .build().newCall(new Request.Builder().url(imgs.get(i).getAsString()).build()).execute().body().bytes());
        }
        // Opens the sent notice from the tab and builds the body page from the started intent;
        // layout is needed so that the image views exist before the walk.
        NoticeLauncher.openNotice(sent, main, 0);
        final NoticeBodyActivity page = Robolectric.buildActivity(NoticeBodyActivity.class,
                nextStarted(main, NoticeBodyActivity.class)).setup().get();
        layout(page);
        // The first address on the page must be the first upload, and all 9 must be shown.
        List<Object> shown = new ArrayList<>();
        photoAddresses(page.getWindow().getDecorView(), shown);
        assertEquals(imgs.get(0).getAsString(), shown.get(0));
        assertEquals(9, shown.size());
    }

    /**
     * Walks the view tree depth first, parents before children, adding the tag of every ImageView
     * whose tag is a String; the loop condition checks for ViewGroup on each pass, so leaf views
     * skip the loop without a bad cast.
     */
    private static void photoAddresses(View view, List<Object> addresses) {
        if (view instanceof ImageView && view.getTag() instanceof String) {
            addresses.add(view.getTag());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            photoAddresses(((ViewGroup) view).getChildAt(i), addresses);
        }
    }

    @Test
    public void thePersonPickerStartsWithTheChosenPeopleAndItsChoiceBecomesTheReceivers() throws Exception {
        addReceiver(create, "王");
        // With 王芳 already chosen, the picker's intent carries her under EXTRA_SELECTED, and her
        // puid is 2004.
        create.findViewById(R.id.btn_sel_person).performClick();
        Intent pick = nextStarted(create, SelPersonActivity.class);
        ArrayList<ContactPersonInfo> given = pick.getParcelableArrayListExtra(SelPersonActivity.EXTRA_SELECTED);
        assertEquals("2004", given.get(0).getPuid());
        SelPersonActivity picker = Robolectric.buildActivity(SelPersonActivity.class, pick).setup().get();
        final ListView friends = picker.findViewById(R.id.lvPerson);
        // The picker fills its friend list after setup, so the test waits for both of its entries.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return friends.getAdapter().getCount() == 2;
            }
        });
        // Only 张伟's row is clicked; getView builds a fresh row to pass as the clicked view.
        for (int i = 0; i < 2; i++) {
            if ("张伟".equals(((ContactPersonInfo) friends.getAdapter().getItem(i)).getName())) {
                friends.performItemClick(friends.getAdapter().getView(i, null, friends), i, i);
            }
        }
        picker.findViewById(R.id.btnOk).performClick();
        // The picker's OK result goes back to compose by hand; afterwards both names must show, so
        // the earlier choice was kept and the new one added.
        shadowOf(create).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        View receivers = create.findViewById(R.id.receiverView);
        assertTrue(findText(receivers, "王芳") != null);
        assertTrue(findText(receivers, "张伟") != null);
    }

    @Test
    public void classesPickedThroughTheCourseReachTheirMembers() throws Exception {
        create.findViewById(R.id.btn_sel_course).performClick();
        // A one-element array lets the anonymous Callable store the intent, since it can only
        // capture final locals.
        final Intent[] picker = new Intent[1];
        // The course picker's start is polled rather than read once, in case the start happens
        // after the click returns.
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
        // Clicking position 0 passes the list itself as the view; this starts the class picker for
        // the first course.
        courseList.performItemClick(courseList, 0, 0);
        Intent classesIntent = nextStarted(courses, SelClazzReceiverActivity.class);
        SelClazzReceiverActivity classes = Robolectric.buildActivity(SelClazzReceiverActivity.class, classesIntent)
                .setup().get();
        // The class list is the content root's first child; row 1 is checked, and pressing back
        // returns the checked classes as the result.
        ListView classList = (ListView) ((ViewGroup) classes.findViewById(android.R.id.content)).getChildAt(0);
        classList.setItemChecked(1, true);
        classes.onBackPressed();
        // Handing the class result to the course screen makes it finish (asserted) and pass its
        // own result on, which is then delivered to compose.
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
        // Only puid 2004 receives it and 2003 does not, so the class at row 1 holds 2004 but not
        // 2003.
        String answer = HttpLoader.get(StubServer.start().url() + "/apis/notice/list?puid=2004");
        assertTrue(answer.contains("二班通知"));
        answer = HttpLoader.get(StubServer.start().url() + "/apis/notice/list?puid=2003");
        assertTrue(!answer.contains("二班通知"));
    }
}
