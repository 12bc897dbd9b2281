/*
 * Covers class management for a teacher in two parts. The first runs TeacherCourseActivity against
 * the stub server: it lists the course's class, loads its info, adds a group and deletes it again.
 * Every step there loads in the background, so the test drives the screen with list clicks and
 * polls with waitFor. The second checks how ClassManageParser turns raw JSON replies into a
 * Result's status, message and data, using Results that hold only raw data.
 */
package com.elnoren.mobile.fanya;

import static com.elnoren.TestSupport.logIn;
import static com.elnoren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;
import com.fanzhou.loader.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ClassManageTest {

    @Test
    public void aTeacherSeesTheClassAndAddsAndDeletesAGroup() throws Exception {
        StubServer.start();
        logIn("teacher1");
        Course course = new Course();
        course.id = "c1";
        course.name = "高等数学";
        // The cast picks the Parcelable overload of putExtra for the course.
        TeacherCourseActivity activity = Robolectric.buildActivity(TeacherCourseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TeacherCourseActivity.class).putExtra("course", (android.os.Parcelable) course))
                .setup().get();
        final ListView clazzes = activity.findViewById(R.id.lv_clazz);
        final ListView groups = activity.findViewById(R.id.lv_group);
        // The class list fills asynchronously, so the test waits for exactly one class before
        // clicking it.
        waitFor(count(clazzes, 1));
        clazzes.performItemClick(null, 0, 0);
        final TextView info = activity.findViewById(R.id.tv_clazz_info);
        Callable<Boolean> infoShown = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The info load counts as done once the class code from the stub shows in the
                // text.
                return info.getText().toString().contains("K1CODE");
            }
        };
        waitFor(infoShown);
        ((EditText) activity.findViewById(R.id.et_group_name)).setText("A组");
        activity.findViewById(R.id.btn_add_group).performClick();
        waitFor(count(groups, 1));
        // A new group is listed with its name and member count, zero for a group just made.
        assertEquals("A组 (0)", groups.getAdapter().getItem(0));

        // the group as the class info lists it is deleted
        info.setText("");
        // The info text was cleared just before, so the wait below passes only after the info is
        // reloaded, and the group list then holds the group as the server reports it.
        clazzes.performItemClick(null, 0, 0);
        waitFor(infoShown);
        // A long press on the first group deletes it with no confirmation step, and the list must
        // end empty.
        groups.getOnItemLongClickListener().onItemLongClick(groups, null, 0, 0);
        waitFor(count(groups, 0));
    }

    @Test
    public void repliesParseIntoStatusGroupAndClassInfo() {
        ClassManageParser parser = ClassManageParser.getInstance();
        Result ok = raw("{\"status\":true,\"msg\":\"\"}");
        parser.parseStatus(ok);
        assertEquals(1, ok.getStatus());
        // An empty msg on success becomes a default success message, while a failure keeps the
        // server's msg and sets status 0.
        assertEquals("操作成功", ok.getMessage());
        Result refused = raw("{\"status\":false,\"msg\":\"无权限\"}");
        parser.parseStatus(refused);
        assertEquals(0, refused.getStatus());
        assertEquals("无权限", refused.getMessage());
        Result broken = raw("not json");
        parser.parseStatus(broken);
        // Text that is not JSON sets a parse-failure message instead of throwing.
        assertEquals("数据解析失败", broken.getMessage());

        Result group = raw("{\"status\":true,\"id\":3000000001}");
        parser.parseGroupResult(group, "A组");
        ClassManageGroup created = (ClassManageGroup) group.getData();
        // The id is beyond the int range, so the group id must be kept as a long; the name comes
        // from the argument, not from the reply.
        assertEquals(3000000001L, created.getGroupId());
        assertEquals("A组", created.getGroupName());

        Result info = raw("{\"result\":1,\"clazzName\":\"数学一班\",\"studentCount\":3,"
                + "\"group\":[{\"groupId\":7,\"groupName\":\"一组\",\"groupStudentCount\":2}]}");
        parser.parseClassInfo(info);
        ClassManageInfo clazz = (ClassManageInfo) info.getData();
        assertEquals("数学一班", clazz.getClazzName());
        assertEquals(2, clazz.getGroup().get(0).getGroupStudentCount());
        Result none = raw("{\"result\":0,\"msg\":\"班级不存在\"}");
        // Status is preset to -1 so the checks can show that a result of 0 leaves both status and
        // data untouched.
        none.setStatus(-1);
        parser.parseClassInfo(none);
        assertEquals(-1, none.getStatus());
        assertNull(none.getData());
    }

    private static Result raw(String json) {
        Result result = new Result();
        result.setRawData(json);
        return result;
    }

    private static Callable<Boolean> count(final ListView list, final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter count is read on every call, so the condition follows list changes
                // while waitFor polls.
                return list.getAdapter().getCount() == n;
            }
        };
    }
}
