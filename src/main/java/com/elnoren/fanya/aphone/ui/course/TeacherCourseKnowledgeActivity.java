/*
 * Lists the chapter names of one course by requesting the same mission address the student screen
 * uses, with no class id, and adding each chapter's name to a plain text list when the reply
 * arrives.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.StudentMissionGroup;
import com.elnoren.mobile.R;
import com.fanzhou.task.DataLoaderTask;
import com.fanzhou.task.TaskCallbackAdapter;
import com.fanzhou.to.TData;

/**
 * The knowledge points (chapters) of a course, extra "course".
 */
public class TeacherCourseKnowledgeActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_knowledge);
        Course course = getIntent().getParcelableExtra("course");
        ((TextView) findViewById(R.id.tv_title)).setText(course.name);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.lv_knowledge)).setAdapter(adapter);
        // An empty class id leaves clazzid= with no value, so the request names only the course.
        String url = String.format(StudentCourseActivity.MISSIONS_URL, course.id, "");
        // Parsed straight into an array here, where the student screen parses a string itself.
        new DataLoaderTask<>(this, url, StudentMissionGroup[].class, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                TData<StudentMissionGroup[]> data = (TData<StudentMissionGroup[]>) result;
                if (data != null && data.getResult() == 1) {
                    for (StudentMissionGroup chapter : data.getData()) {
                        // ArrayAdapter.add refreshes the list after each name by default, so no
                        // separate notify is needed.
                        adapter.add(chapter.getName());
                    }
                }
            }
        }).execute(url);
    }
}
