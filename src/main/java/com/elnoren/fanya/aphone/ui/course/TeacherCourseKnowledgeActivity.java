package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.fanzhou.util.UserAgentHolder;

import org.json.JSONArray;
import org.json.JSONObject;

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
        final String url = String.format(StudentCourseActivity.MISSIONS_URL, course.id, "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONArray chapters = new JSONObject(UserAgentHolder.getString(url)).getJSONArray("data");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < chapters.length(); i++) {
                                adapter.add(chapters.optJSONObject(i).optString("name"));
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
