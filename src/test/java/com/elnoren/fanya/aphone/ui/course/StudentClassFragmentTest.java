/*
 * Robolectric tests of the class members page a student opens from a course, run against a local
 * stub server. The first test logs in, waits for the class chat conversation, opens the members
 * fragment and follows it through paging, flower counts, the class chat entry and its chat screen,
 * the student sort menu and a log-out. The second feeds the member list route a body whose data
 * cannot be read and checks that the page survives with no students. The helpers build the
 * student-count poll, bind single rows to read their flower text and search the view tree for a
 * visible view.
 */
package com.elnoren.fanya.aphone.ui.course;

import static com.elnoren.TestSupport.forgetAccountManager;
import static com.elnoren.TestSupport.logIn;
import static com.elnoren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.account.AppAccountUi;
import com.elnoren.mobile.account.AppVersionProvider;
import com.elnoren.mobile.chat.bean.ChatMessage;
import com.elnoren.mobile.chat.manager.ChatMessageSync;
import com.elnoren.mobile.chat.manager.ConversationManager;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.study.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StudentClassFragmentTest {

    @Test
    public void membersLoadTeachersOnceAndStudentsByPageInTheChosenOrder() throws Exception {
        StubServer.start();
        // Dropping any earlier account manager before init makes this test start without a session
        // left by another test.
        forgetAccountManager();
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.init(app, new AppAccountUi(app), new AppVersionProvider(app));
        ChatMessageSync.getInstance().start();
        // a log-in after the start: the main screen opens the chat session, which pulls the class chat
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        AccountManager.getInstance().login(main, "student1", "123456", null);
        final ConversationManager conversations = ConversationManager.getInstance(app);
        // The course screen is opened only once the class chat ck1 exists, so the members page can
        // show its entry.
        waitFor(() -> conversations.getConversation("ck1") != null);
        ActivityController<StudentCourseActivity> controller = Robolectric.buildActivity(StudentCourseActivity.class, CourseTest.courseIntent()).setup();
        StudentCourseActivity activity = controller.get();
        activity.findViewById(R.id.btn_members).performClick();
        // Idling the main looper runs the fragment transaction the members button queued, so the
        // fragment can be looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final StudentClassFragment fragment = (StudentClassFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_members);
        // Waits until the fragment's students list holds 21 entries after the first page.
        waitFor(students(fragment, 21));
        // teacher and assistant sections (header + one each), student header + 20
        assertEquals(4 + 21, fragment.memberAdapter.getContentItemCount());
        // the teacher's, the assistant's and the students' flowers all come back
        waitFor(() -> flowerOf(fragment, 3).startsWith("❀") && flowerOf(fragment, 5).startsWith("❀")
                && flowerOf(fragment, 7).startsWith("❀"));

        // Each load-more asks for the next page: the first one brings the list from 21 to 26
        // entries, and the third call is checked at once against load-more status 2.
        fragment.loadMoreView.triggerLoadMore();
        waitFor(students(fragment, 26));
        fragment.loadMoreView.triggerLoadMore();
        assertEquals(2, fragment.loadMoreView.getStatus());

        // lay the whole list out, so that the students' header with its sort control is bound
        View root = fragment.getView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 4000);
        // The sort control is found now, while its header is bound, and clicked later after the
        // chat round trip.
        View sort = findVisible(root, R.id.tvSort);
        // the class chat entry shows its conversation and opens it
        ChatEntryView entry = (ChatEntryView) ((RecyclerView) root.findViewById(R.id.rvMembers)).getChildAt(1);
        assertEquals("同学们好，第一章的作业周五前交。", ((TextView) entry.getChildAt(1)).getText().toString());
        assertEquals("1", ((TextView) entry.getChildAt(2)).getText().toString());
        entry.performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("ck1", chat.getStringExtra(ChattingActivity.EXTRA_CHAT_ID));
        assertEquals("数学一班", chat.getStringExtra(ChattingActivity.EXTRA_TITLE));
        // The course screen is paused while the chat screen is up and resumed afterwards, so the
        // asserts after resume check what the entry shows once the course screen is back.
        controller.pause();
        ChattingActivity chatting = Robolectric.buildActivity(ChattingActivity.class, chat).setup().get();
        final ListView lines = chatting.findViewById(R.id.lvMessages);
        // Waits until the chat has loaded and its first line comes from the sender in the stub
        // data.
        waitFor(() -> lines.getCount() > 0 && "韩梅梅".equals(((ChatMessage) lines.getItemAtPosition(0)).getFromName()));
        // a message sent there is the entry's last message on return, and nothing is left unread
        ((EditText) chatting.findViewById(R.id.etInput)).setText("收到");
        chatting.findViewById(R.id.btnSend).performClick();
        waitFor(() -> "收到".equals(conversations.getConversation("ck1").getLastMessage()));
        controller.resume();
        assertEquals("收到", ((TextView) entry.getChildAt(1)).getText().toString());
        assertEquals(View.GONE, entry.getChildAt(2).getVisibility());

        sort.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Menu item 0 is picked by calling the shadow's click listener directly, without a shown
        // popup.
        MenuItem byDefault = menu.getMenu().findItem(0);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(byDefault);
        // The reorder is checked by the list keeping 21 entries and the expected name at index 1.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.students.size() == 21 && "李雷".equals(fragment.students.get(1).getName());
            }
        });

        // a log-out ends the session and its conversations
        AccountManager.getInstance().clearAllAccountState();
        // After all account state is cleared the manager no longer knows the class conversation.
        assertNull(conversations.getConversation("ck1"));
    }

    @Test
    public void aMemberPageWhoseListCannotBeReadShowsNoStudentsAndDoesNotCrash() throws Exception {
        // The server instance is kept so the member route can be swapped and put back.
        StubServer server = StubServer.start();
        logIn("student1");
        AtomicInteger calls = new AtomicInteger();
        // The replacement counts its calls and answers result 1 with a string where the member
        // data is expected; the earlier route is kept for restoring.
        StubServer.Route original = server.route("/gas/clazzperson", request -> {
            calls.incrementAndGet();
            return new StubServer.Response(200, "application/json", "{\"result\":1,\"data\":\"broken\"}");
        });
        StudentClassFragment fragment;
        try {
            StudentCourseActivity activity = Robolectric.buildActivity(StudentCourseActivity.class, CourseTest.courseIntent()).setup().get();
            activity.findViewById(R.id.btn_members).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            fragment = (StudentClassFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_members);
            // the members' loader is gone once its result was delivered
            waitFor(() -> calls.get() > 0 && fragment.getLoaderManager().getLoader(0xfb01) == null);
        } finally {
            // The earlier route goes back even when waiting fails, so tests run afterwards on this
            // server get the normal member list.
            server.route("/gas/clazzperson", original);
        }
        // Nothing was added to the students list from the unreadable data.
        assertEquals(0, fragment.students.size());
    }

    /**
     * Builds a poll condition for waitFor that holds once the students list has exactly count
     * entries.
     */
    private static Callable<Boolean> students(final StudentClassFragment fragment, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.students.size() == count;
            }
        };
    }

    /**
     * Creates and binds a fresh holder for the position instead of reading an on-screen row, so
     * rows outside the visible area can be read too; returns the row's flower text.
     */
    private static String flowerOf(StudentClassFragment fragment, int position) {
        RecyclerView list = fragment.getView().findViewById(R.id.rvMembers);
        RecyclerView.ViewHolder row = fragment.memberAdapter.createViewHolder(list, fragment.memberAdapter.getItemViewType(position));
        fragment.memberAdapter.bindViewHolder(row, position);
        return ((TextView) row.itemView.findViewById(R.id.flower)).getText().toString();
    }

    /**
     * Depth-first search returning the first view with the id that is itself VISIBLE; a parent's
     * visibility is not checked, and null means no such view.
     */
    private static View findVisible(View root, int id) {
        if (root.getId() == id && root.getVisibility() == View.VISIBLE) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findVisible(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
