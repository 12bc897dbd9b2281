/*
 * Drives the course screens under Robolectric, with StubServer running and a student logged in:
 * the course list fragment, CourseLauncher's JSON entry points, and StudentCourseActivity's
 * mission list. Each started activity is read back from a shadow as an Intent whose extras carry
 * the Clazz or Course. Views that fill asynchronously are polled with waitFor. courseIntent builds
 * the class k1 of course c1 that the course list returns, and StudentClassFragmentTest reuses it.
 */
package com.elnoren.fanya.aphone.ui.course;

import static com.elnoren.TestSupport.logIn;
import static com.elnoren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.CourseLauncher;
import com.elnoren.mobile.resource.CourseFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.fanzhou.util.UserAgentHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CourseTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        logIn("student1");
    }

    @Test
    public void aCourseOfTheHomeListOpensTheStudentCourse() throws Exception {
        // A bare FragmentActivity hosts CourseFragment. commitNow attaches it synchronously, so
        // lv_course can be found right away.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CourseFragment()).commitNow();
        final ListView list = host.findViewById(R.id.lv_course);
        // The list fills asynchronously; this account is expected to have exactly one course.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        // The click starts StudentCourseActivity, and its Intent is taken from the application's
        // shadow.
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(StudentCourseActivity.class.getName(), next.getComponent().getClassName());
        Clazz clazz = (Clazz) next.getSerializableExtra("clazz");
        assertEquals("k1", clazz.id);
        assertEquals("ck1", clazz.chatid);
        assertEquals("数学一班", clazz.name);
        assertEquals("高等数学", clazz.course.name);
    }

    @Test
    public void idsLoseTheirFyPrefixAndTeachersOpenTheKnowledgePoints() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Both ids lose everything up to and including _fy_, so abc_fy_k1 becomes k1 and x_fy_c1
        // becomes c1. isthirdaq arrives as 1, but the test expects the Clazz to carry 0.
        CourseLauncher.openStudentCourse(host, "{\"classid\":\"abc_fy_k1\",\"courseid\":\"x_fy_c1\",\"isthirdaq\":1}");
        Clazz clazz = (Clazz) shadowOf(app).getNextStartedActivity().getSerializableExtra("clazz");
        assertEquals("k1", clazz.id);
        assertEquals(0, clazz.isthirdaq);
        assertEquals("c1", clazz.course.id);

        // With true as the last argument, openCourse starts TeacherCourseKnowledgeActivity and
        // passes the Course as a Parcelable extra, not a Serializable one.
        CourseLauncher.openCourse(host, "{\"courseid\":\"c1\",\"coursename\":\"高等数学\"}", true);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TeacherCourseKnowledgeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c1", ((Course) next.getParcelableExtra("course")).id);
    }

    @Test
    public void missionsFoldAndAViewedMissionTurnsFinished() throws Exception {
        // setup takes the activity through create, start and resume, which starts the mission
        // load.
        ActivityController<StudentCourseActivity> controller = Robolectric.buildActivity(StudentCourseActivity.class,
                courseIntent()).setup();
        StudentCourseActivity activity = controller.get();
        final ListView missions = activity.findViewById(R.id.lv_missions);
        // Eight rows once loaded; row 1 shows the normal work icon.
        waitFor(rows(missions, 8));
        assertEquals(R.drawable.course_task_work_normal, iconOf(missions, 1));

        // Clicking row 0 folds its group, so 8 rows become 5.
        missions.performItemClick(null, 0, 0);
        assertEquals(5, missions.getAdapter().getCount());

        // Row 2 opens a web page. The test requests that page's URL with
        // UserAgentHolder.getString, then pauses and resumes the activity, and expects row 2's
        // icon to turn gray while row 3 keeps its normal test icon.
        missions.performItemClick(null, 2, 2);
        Intent page = shadowOf(activity).getNextStartedActivity();
        WebViewerParams params = (WebViewerParams) page.getSerializableExtra("webViewerParams");
        UserAgentHolder.getString(params.getUrl());
        controller.pause().resume();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return iconOf(missions, 2) == R.drawable.course_task_work_gray;
            }
        });
        assertEquals(R.drawable.course_task_test_normal, iconOf(missions, 3));
    }

    /**
     * The cast selects the Serializable overload of putExtra, matching the getSerializableExtra
     * reads in the tests.
     */
    static Intent courseIntent() {
        Clazz clazz = new Clazz();
        clazz.id = "k1";
        clazz.chatid = "ck1";
        clazz.name = "数学一班";
        clazz.course = new Course();
        clazz.course.id = "c1";
        clazz.course.name = "高等数学";
        return new Intent(RuntimeEnvironment.getApplication(), StudentCourseActivity.class).putExtra("clazz", (java.io.Serializable) clazz);
    }

    /**
     * waitFor condition: the adapter holds exactly count rows.
     */
    private static Callable<Boolean> rows(final ListView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == count;
            }
        };
    }

    /**
     * Builds the row afresh through the adapter, so no layout is needed, and returns the resource
     * id its left compound drawable was created from. This assumes every row view is a TextView.
     */
    private static int iconOf(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        Drawable icon = ((TextView) row).getCompoundDrawables()[0];
        return shadowOf(icon).getCreatedFromResId();
    }
}
