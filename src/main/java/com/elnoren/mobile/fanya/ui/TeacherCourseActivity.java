/*
 * Loads a course's classes into a list; tapping a class loads that class's management info and
 * shows its summary and groups. Every request goes through get, which downloads on a new thread
 * and calls back on the main thread, so the id and group lists are only touched there. The id of
 * the last tapped class is shared by the add and delete group actions, which change the local list
 * only when the server's status is 1.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClassManageParser;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.mobile.live.voicelive.VoiceLiveManager;
import com.elnoren.mobile.live.voicelive.VoiceParams;
import com.fanzhou.common.GsonProvider;
import com.fanzhou.loader.Result;
import com.fanzhou.util.ToastUtil;
import com.fanzhou.util.UserAgentHolder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * A teacher's course, extra "course": its classes; a class shows its invitation code and groups,
 * a group is added or (long press) deleted; a voice live is started from here.
 */
public class TeacherCourseActivity extends AppCompatActivity {
    /**
     * Prefix of the course and class endpoints; starting a voice live uses its own host.
     */
    private static final String BASE = "https://fanya.example/gas/";

    private Course course;
    /**
     * Row i of clazzAdapter shows the name whose id is clazzIds.get(i); both are filled together
     * from the course reply.
     */
    private final List<String> clazzIds = new ArrayList<>();
    private ArrayAdapter<String> clazzAdapter;
    private ArrayAdapter<String> groupAdapter;
    /**
     * Source of groupAdapter's rows, in the same order; showGroups rebuilds the adapter from it
     * after each change.
     */
    private final List<ClassManageGroup> groups = new ArrayList<>();
    /**
     * Id of the last tapped class, null until the first tap; addGroup does nothing while it is
     * null.
     */
    private String clazzId;

    private interface OnResult {
        void onResult(Result result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_course);
        // The course extra must be present, since its name is read on the next line.
        course = getIntent().getParcelableExtra("course");
        ((TextView) findViewById(R.id.tv_title)).setText(course.name);
        clazzAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        groupAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView clazzList = findViewById(R.id.lv_clazz);
        clazzList.setAdapter(clazzAdapter);
        clazzList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                loadClassInfo(clazzIds.get(position));
            }
        });
        ListView groupList = findViewById(R.id.lv_group);
        groupList.setAdapter(groupAdapter);
        groupList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is valid because groupAdapter's rows are rebuilt from groups in the
                // same order.
                deleteGroup(groups.get(position));
                return true;
            }
        });
        findViewById(R.id.btn_add_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addGroup(((EditText) findViewById(R.id.et_group_name)).getText().toString().trim());
            }
        });
        findViewById(R.id.btn_voice_live).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceLive();
            }
        });
        get(BASE + "course/clazzes?courseid=" + course.id, new OnResult() {
            @Override
            public void onResult(Result result) {
                try {
                    // The reply's data array holds one object per class with an id and a name. A
                    // reply that does not parse is only printed and leaves the list as it was.
                    JSONArray list = new JSONObject(result.getRawData()).getJSONArray("data");
                    for (int i = 0; i < list.length(); i++) {
                        clazzIds.add(list.getJSONObject(i).optString("id"));
                        clazzAdapter.add(list.getJSONObject(i).optString("name"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadClassInfo(String id) {
        // Stored before the reply arrives, so the group actions already use the newest tapped
        // class.
        clazzId = id;
        get(BASE + "clazz/manage?clazzid=" + id, new OnResult() {
            @Override
            public void onResult(Result result) {
                // The parser fills the result's status, message and data; only status 1 goes on to
                // read the data as ClassManageInfo.
                ClassManageParser.getInstance().parseClassInfo(result);
                if (result.getStatus() != 1) {
                    ToastUtil.showToast(TeacherCourseActivity.this, result.getMessage());
                    return;
                }
                ClassManageInfo info = (ClassManageInfo) result.getData();
                ((TextView) findViewById(R.id.tv_clazz_info)).setText(getString(R.string.clazz_info,
                        info.getClazzName(), info.getStudentCount(), info.getClsInviteCode()));
                // The previous class's groups are replaced, not merged.
                groups.clear();
                groups.addAll(info.getGroup());
                showGroups();
            }
        });
    }

    private void addGroup(final String name) {
        // Nothing is sent when no class has been chosen yet or the trimmed name is empty.
        if (clazzId == null || name.isEmpty()) {
            return;
        }
        get(BASE + "clazz/group/create?clazzid=" + clazzId + "&name=" + encode(name), new OnResult() {
            @Override
            public void onResult(Result result) {
                // The new group comes back as the result data and is appended to the end of the
                // list only on status 1; the message is shown either way.
                ClassManageParser.getInstance().parseGroupResult(result, name);
                ToastUtil.showToast(TeacherCourseActivity.this, result.getMessage());
                if (result.getStatus() == 1) {
                    groups.add((ClassManageGroup) result.getData());
                    showGroups();
                }
            }
        });
    }

    private void deleteGroup(final ClassManageGroup group) {
        get(BASE + "clazz/group/delete?clazzid=" + clazzId + "&groupid=" + group.getGroupId(), new OnResult() {
            @Override
            public void onResult(Result result) {
                ClassManageParser.getInstance().parseStatus(result);
                ToastUtil.showToast(TeacherCourseActivity.this, result.getMessage());
                if (result.getStatus() == 1) {
                    // Removes this exact object, since ClassManageGroup compares by identity.
                    groups.remove(group);
                    showGroups();
                }
            }
        });
    }

    private void showGroups() {
        groupAdapter.clear();
        for (ClassManageGroup group : groups) {
            // A group named A with 12 students shows as A (12).
            groupAdapter.add(group.getGroupName() + " (" + group.getGroupStudentCount() + ")");
        }
    }

    private void startVoiceLive() {
        get("https://media.example/live/start?courseid=" + course.id, new OnResult() {
            @Override
            public void onResult(Result result) {
                try {
                    // The data member, read as a string, is parsed by Gson into VoiceParams. Any
                    // failure, in parsing or in starting, shows the vl_error toast instead.
                    String data = new JSONObject(result.getRawData()).optString("data");
                    VoiceParams params = GsonProvider.getGson().fromJson(data, VoiceParams.class);
                    VoiceLiveManager.getInstance(TeacherCourseActivity.this).start(params);
                } catch (Exception e) {
                    ToastUtil.showToast(TeacherCourseActivity.this, R.string.vl_error);
                }
            }
        });
    }

    /** GETs {@code url} off the main thread and hands the raw reply to {@code callback} on it. */
    private void get(final String url, final OnResult callback) {
        // Each request gets its own thread, so replies may arrive in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Result result = new Result();
                try {
                    result.setRawData(UserAgentHolder.getString(url));
                } catch (Exception e) {
                    // On failure only the message is set, and the raw data is never set.
                    result.setMessage(e.getMessage());
                }
                // Posting back to the main thread lets callbacks touch views and the activity's
                // lists without locking.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        }).start();
    }

    private static String encode(String text) {
        try {
            // UTF-8 is a charset every Java platform must support, so this does not throw in
            // practice; the catch returns the text unencoded.
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }
}
