/*
 * Shows one class's course as a tappable list of chapters and their missions, with a second pane
 * for the class members. onCreate reads the class, wires the list and the two tab buttons,
 * registers for refreshes and starts loadMissions. Loaded chapters go into groups, buildRows
 * flattens them into rows, and MissionAdapter draws rows. Tapping a chapter row folds or unfolds
 * it; tapping a mission row opens its address in a web view and keeps the mission in viewing, so
 * onResume can check it.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.fanya.aphone.FanyaAphoneManager;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.CourseMissionItem;
import com.elnoren.fanya.common.model.StudentMission;
import com.elnoren.fanya.common.model.StudentMissionGroup;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.LookStatusChecker;
import com.elnoren.mobile.resource.ResourceUtils;
import com.fanzhou.common.GsonProvider;
import com.fanzhou.loader.DataParser;
import com.fanzhou.task.DataLoaderTask;
import com.fanzhou.task.TaskCallbackAdapter;
import com.fanzhou.to.TData;

import java.util.ArrayList;
import java.util.List;

/**
 * A student's course, extra "clazz": its missions by chapter, and the class members
 * ({@link StudentClassFragment}).
 */
public class StudentCourseActivity extends AppCompatActivity {
    /**
     * Formatted with the course id, then the class id; the teacher knowledge screen reuses it with
     * an empty class id.
     */
    static final String MISSIONS_URL = "https://fanya.example/gas/missions?courseid=%s&clazzid=%s";

    private Clazz clazz;
    /**
     * The chapters as last parsed from the server; only a successful load replaces them.
     */
    private final List<StudentMissionGroup> groups = new ArrayList<>();
    /**
     * What the list shows: each chapter row, then its missions while it is unfolded, so a list
     * position maps straight to one row.
     */
    private final List<CourseMissionItem> rows = new ArrayList<>();
    private final MissionAdapter adapter = new MissionAdapter();
    /**
     * The mission opened from this screen, kept until the next onResume checks it.
     */
    private StudentMission viewing;
    /**
     * Registered with the ResourceUtils singleton in onCreate and removed in onDestroy; as an
     * anonymous class it holds this activity, so removing it stops the singleton reaching a
     * finished screen.
     */
    private final ResourceUtils.OnRefreshListener refreshListener = new ResourceUtils.OnRefreshListener() {
        @Override
        public void onRefresh(Context context) {
            loadMissions();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_course);
        // Read as a Serializable; the members fragment later gets the same object as a Parcelable
        // under the key "class".
        clazz = (Clazz) getIntent().getSerializableExtra("clazz");
        ((TextView) findViewById(R.id.tv_title)).setText(clazz.course.name);
        final ListView missions = findViewById(R.id.lv_missions);
        missions.setAdapter(adapter);
        missions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClick(rows.get(position));
            }
        });
        findViewById(R.id.btn_missions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                missions.setVisibility(View.VISIBLE);
                findViewById(R.id.fl_members).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.btn_members).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showMembers makes the member pane visible itself, and adds its fragment on first
                // use.
                showMembers();
                missions.setVisibility(View.GONE);
            }
        });
        ResourceUtils.getInstance().addOnRefreshListener(refreshListener);
        loadMissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from a mission: ask whether it counts as viewed, which refreshes the list.
        if (viewing != null) {
            new LookStatusChecker(this).checkLookState(clazz.id, viewing.getId());
            // Cleared right after the check so later resumes do not repeat it for the same
            // mission.
            viewing = null;
        }
    }

    @Override
    protected void onDestroy() {
        ResourceUtils.getInstance().removeOnRefreshListener(refreshListener);
        super.onDestroy();
    }

    private void showMembers() {
        findViewById(R.id.fl_members).setVisibility(View.VISIBLE);
        // The fragment is added only once; later taps find it in the container and just show it
        // again, keeping its state.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_members) == null) {
            StudentClassFragment fragment = new StudentClassFragment();
            Bundle args = new Bundle();
            args.putParcelable("class", clazz);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_members, fragment).commit();
        }
    }

    private void onRowClick(CourseMissionItem row) {
        if (row.getGroup() != null) {
            row.setFold(!row.isFold());
            // Rebuilding reads the fold flag back from rows, so flipping it on the tapped row
            // object is enough.
            buildRows();
        } else {
            viewing = row.getMission();
            FanyaAphoneManager.getInstance().openWebView(this, viewing.getName(), 2, viewing.getUrl());
        }
    }

    private void loadMissions() {
        String url = String.format(MISSIONS_URL, clazz.course.id, clazz.id);
        new DataLoaderTask<>(this, url, String.class, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                TData<String> data = (TData<String>) result;
                // On a null result or any code other than 1, the chapters already on screen stay.
                if (data != null && data.getResult() == 1) {
                    groups.clear();
                    groups.addAll(GsonProvider.getGson().<List<StudentMissionGroup>>fromJson(data.getData(),
                            DataParser.type(List.class, StudentMissionGroup.class)));
                    buildRows();
                }
            }
        }).execute(url);
    }

    /**
     * A row per chapter, then its missions unless the chapter is folded; fold states stay over
     * reloads.
     */
    private void buildRows() {
        // Fold flags are keyed by chapter name and read from the old rows before they are cleared,
        // so chapters sharing a name fold together and a renamed chapter starts unfolded. Example:
        // chapters A with two missions and B with one, A folded, give three rows: A, B and B's
        // mission; tapping A then gives five.
        List<String> folded = new ArrayList<>();
        for (CourseMissionItem row : rows) {
            if (row.getGroup() != null && row.isFold()) {
                folded.add(row.getGroup().getName());
            }
        }
        rows.clear();
        for (StudentMissionGroup group : groups) {
            CourseMissionItem groupRow = new CourseMissionItem();
            groupRow.setGroup(group);
            groupRow.setFold(folded.contains(group.getName()));
            rows.add(groupRow);
            if (!groupRow.isFold()) {
                for (StudentMission mission : group.getMissions()) {
                    CourseMissionItem missionRow = new CourseMissionItem();
                    // Type 1 marks a mission row; chapter rows are not given a type here.
                    missionRow.setType(1);
                    missionRow.setMission(mission);
                    rows.add(missionRow);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private class MissionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = convertView != null ? (TextView) convertView
                    : (TextView) getLayoutInflater().inflate(R.layout.item_course_mission, parent, false);
            CourseMissionItem row = rows.get(position);
            if (row.getGroup() != null) {
                view.setText(row.getGroup().getName());
                // Views are recycled between chapter and mission rows, so an icon left by a
                // mission row must be cleared here.
                view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                StudentMission mission = row.getMission();
                view.setText(mission.getName());
                view.setCompoundDrawablesWithIntrinsicBounds(
                        CourseMissionItem.getMissionIcon(mission.getState(), mission.getType()), 0, 0, 0);
            }
            return view;
        }
    }
}
