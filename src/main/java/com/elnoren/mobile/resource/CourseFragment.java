/*
 * Shows the signed-in account's courses, fetched as a JSON array from the course-list service
 * keyed by the account's puid. The courses list and the adapter's titles are filled in the same
 * order, so a list position indexes straight into courses for the tap handlers. A tap opens the
 * course in its teacher or student form according to its role field, and a long press acts only on
 * teacher courses. If the Home tab is set before the view is built, it is asked to update its
 * toolbar action.
 */
package com.elnoren.mobile.resource;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.CourseLauncher;
import com.elnoren.mobile.resource.home.HomeTabFragment;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.task.DataLoaderTask;
import com.fanzhou.task.TaskCallbackAdapter;
import com.fanzhou.to.TData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The course list of the Home tab's course mode, under a bar in the colour of the argument
 * "searchBarBackgroundColor": the user's courses; a tap opens one as its student or teacher, a
 * long press opens a taught course's knowledge points.
 */
public class CourseFragment extends Fragment {
    /**
     * Null unless setHomeFragment ran before onCreateView; when it is null, the toolbar update is
     * skipped.
     */
    private HomeTabFragment homeFragment;

    /**
     * The Home tab that shows this list; its toolbar carries the list's "new course" action.
     */
    public void setHomeFragment(HomeTabFragment homeFragment) {
        this.homeFragment = homeFragment;
    }
    private static final String COURSE_LIST_URL = "https://fanya.example/gas/courselist?puid=";

    /**
     * Raw course objects, index-aligned with the adapter's titles; each tap handler reads the
     * course at the tapped position from here.
     */
    private final List<JSONObject> courses = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course, container, false);
        Bundle args = getArguments();
        // Without this argument the bar keeps the colour from the layout.
        if (args != null && args.containsKey("searchBarBackgroundColor")) {
            view.findViewById(R.id.search_bar).setBackgroundColor(args.getInt("searchBarBackgroundColor"));
        }
        ListView listView = view.findViewById(R.id.lv_course);
        listView.setEmptyView(view.findViewById(R.id.tv_empty));
        if (homeFragment != null) {
            homeFragment.updateRightAction(1);
        }
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject course = courses.get(position);
                // A course with no role reads as an empty string, so it opens in the student form.
                if ("teacher".equals(course.optString("role"))) {
                    CourseLauncher.openTeacherCourse(getActivity(), course.toString());
                } else {
                    CourseLauncher.openStudentCourse(getActivity(), course.toString());
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject course = courses.get(position);
                // Returning false leaves the long press unconsumed for courses that are not taught
                // by the user.
                if (!"teacher".equals(course.optString("role"))) {
                    return false;
                }
                CourseLauncher.openCourse(getActivity(), course.toString(), true);
                return true;
            }
        });
        // A fresh load runs every time the view is created, not just the first time.
        loadCourses();
        return view;
    }

    private void loadCourses() {
        String url = COURSE_LIST_URL + AccountManager.getInstance().getAccount().getPuid();
        new DataLoaderTask<>(getActivity(), url, String.class, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                TData<String> data = (TData<String>) result;
                // A failed or non-1 result, or a fragment that is no longer attached, is ignored
                // and the current list stays unchanged.
                if (data == null || data.getResult() != 1 || getActivity() == null) {
                    return;
                }
                try {
                    // The text is parsed before either list is cleared, so malformed text throws
                    // here and the old list stays on screen.
                    JSONArray list = new JSONArray(data.getData());
                    // Both lists are cleared and refilled together to keep positions aligned: for
                    // [{coursename:"A"},{coursename:"B"}], position 1 shows "B" and opens
                    // courses.get(1).
                    courses.clear();
                    adapter.clear();
                    for (int i = 0; i < list.length(); i++) {
                        courses.add(list.optJSONObject(i));
                        adapter.add(list.optJSONObject(i).optString("coursename"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute(url);
    }
}
