package com.elnoren.fanya.aphone.ui.course;

import static com.elnoren.TestSupport.logIn;
import static com.elnoren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ChatMessage;
import com.elnoren.mobile.chat.manager.ChatManager2;
import com.elnoren.mobile.chat.manager.ChatMessageSync;
import com.elnoren.mobile.chat.manager.ConversationManager;
import com.elnoren.mobile.chat.ui.ChattingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StudentClassFragmentTest {

    @Test
    public void membersLoadTeachersOnceAndStudentsByPageInTheChosenOrder() throws Exception {
        StubServer.start();
        logIn("student1");
        // the chat session of the start, which pulls the class chat
        ChatManager2.getInstance(RuntimeEnvironment.getApplication()).login(null, true);
        ChatMessageSync.getInstance().start();
        waitFor(() -> ConversationManager.getInstance(RuntimeEnvironment.getApplication()).getConversation("ck1") != null);
        StudentCourseActivity activity = Robolectric.buildActivity(StudentCourseActivity.class, CourseTest.courseIntent()).setup().get();
        activity.findViewById(R.id.btn_members).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final StudentClassFragment fragment = (StudentClassFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_members);
        waitFor(students(fragment, 21));
        // teacher and assistant sections (header + one each), student header + 20
        assertEquals(4 + 21, fragment.memberAdapter.getContentItemCount());
        // the teacher's, the assistant's and the students' flowers all come back
        waitFor(() -> flowerOf(fragment, 3).startsWith("❀") && flowerOf(fragment, 5).startsWith("❀")
                && flowerOf(fragment, 7).startsWith("❀"));

        fragment.loadMoreView.triggerLoadMore();
        waitFor(students(fragment, 26));
        fragment.loadMoreView.triggerLoadMore();
        assertEquals(2, fragment.loadMoreView.getStatus());

        // lay the whole list out, so that the students' header with its sort control is bound
        View root = fragment.getView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 4000);
        View sort = findVisible(root, R.id.tvSort);
        // the class chat entry shows its conversation and opens it
        ChatEntryView entry = (ChatEntryView) ((RecyclerView) root.findViewById(R.id.rvMembers)).getChildAt(1);
        assertEquals("同学们好，第一章的作业周五前交。", ((TextView) entry.getChildAt(1)).getText().toString());
        assertEquals("1", ((TextView) entry.getChildAt(2)).getText().toString());
        entry.performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("ck1", chat.getStringExtra(ChattingActivity.EXTRA_CHAT_ID));
        final ListView lines = Robolectric.buildActivity(ChattingActivity.class, chat).setup().get().findViewById(R.id.lvMessages);
        waitFor(() -> lines.getCount() > 0 && "韩梅梅".equals(((ChatMessage) lines.getItemAtPosition(0)).getFromName()));

        sort.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem byDefault = menu.getMenu().findItem(0);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(byDefault);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.students.size() == 21 && "李雷".equals(fragment.students.get(1).getName());
            }
        });
    }

    private static Callable<Boolean> students(final StudentClassFragment fragment, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.students.size() == count;
            }
        };
    }

    private static String flowerOf(StudentClassFragment fragment, int position) {
        RecyclerView list = fragment.getView().findViewById(R.id.rvMembers);
        RecyclerView.ViewHolder row = fragment.memberAdapter.createViewHolder(list, fragment.memberAdapter.getItemViewType(position));
        fragment.memberAdapter.bindViewHolder(row, position);
        return ((TextView) row.itemView.findViewById(R.id.flower)).getText().toString();
    }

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
