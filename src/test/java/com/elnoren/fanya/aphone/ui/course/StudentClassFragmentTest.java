package com.elnoren.fanya.aphone.ui.course;

import static com.elnoren.TestSupport.logIn;
import static com.elnoren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.elnoren.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StudentClassFragmentTest {

    @Test
    public void membersLoadTeachersOnceAndStudentsByPageInTheChosenOrder() throws Exception {
        StubServer.start();
        logIn("student1");
        StudentCourseActivity activity = Robolectric.buildActivity(StudentCourseActivity.class, CourseTest.courseIntent()).setup().get();
        activity.findViewById(R.id.btn_members).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final StudentClassFragment fragment = (StudentClassFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_members);
        waitFor(students(fragment, 21));
        // teacher and assistant sections (header + one each), student header + 20
        assertEquals(4 + 21, fragment.memberAdapter.getContentItemCount());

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
