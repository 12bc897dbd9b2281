/*
 * Reads the class from the intent. On each search tap it loads that class's member list in the
 * background and filters it locally. A member matches when the trimmed keyword is a case-sensitive
 * substring of its name or login name. The matching names replace whatever the list showed before.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.fanya.common.api.CourseApi;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.StudentClassMember;
import com.elnoren.mobile.R;
import com.fanzhou.common.GsonProvider;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.ListData;
import com.fanzhou.task.DataLoaderTask;
import com.fanzhou.task.TaskCallbackAdapter;
import com.fanzhou.to.TData;

/**
 * Searches a class's students by name or login name, extra "class".
 */
public class StudentClassSearchActivity extends AppCompatActivity {
    private Clazz clazz;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_class_search);
        // search reads clazz.course.id and clazz.id, so the extra must carry both.
        clazz = getIntent().getParcelableExtra("class");
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.lv_result)).setAdapter(adapter);
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(((EditText) findViewById(R.id.et_keyword)).getText().toString().trim());
            }
        });
    }

    private void search(final String keyword) {
        // The same request goes out on every search; the keyword is applied only to the members it
        // returns.
        String url = CourseApi.getMemberUrlByDefault(clazz.course.id, clazz.id, -1L, 1, 500);
        new DataLoaderTask<>(this, url, String.class, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                TData<String> data = (TData<String>) result;
                // A null result, or a result code other than 1, leaves the list as it was.
                if (data == null || data.getResult() != 1) {
                    return;
                }
                ListData<StudentClassMember> members = GsonProvider.getGson().fromJson(data.getData(),
                        DataParser.type(ListData.class, StudentClassMember.class));
                adapter.clear();
                for (StudentClassMember member : members.getList()) {
                    if (contains(member.getName(), keyword) || contains(member.getLoginName(), keyword)) {
                        adapter.add(member.getName());
                    }
                }
            }
        }).execute(url);
    }

    private static boolean contains(String text, String keyword) {
        // String.contains matches case-sensitively, and an empty keyword matches every non-null
        // name or login name.
        return text != null && text.contains(keyword);
    }
}
