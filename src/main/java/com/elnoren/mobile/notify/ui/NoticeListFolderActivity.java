/*
 * One screen handles both creating and renaming. The "noticeFolder" extra decides the title, the
 * prefilled name and whether a uuid goes into the edit URL. Save trims the name, ignores a blank
 * one and sends a single request. On a result of 1 it returns the server's folder and closes;
 * otherwise it shows the error and stays open so the user can try again.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elnoren.mobile.NoteUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragmentActivity;
import com.elnoren.mobile.chat.widget.TitleBarView;
import com.elnoren.mobile.notify.bean.Folders;
import com.fanzhou.task.AsyncTaskListener;
import com.fanzhou.task.GetDataTask;
import com.fanzhou.to.TData;
import com.fanzhou.util.StringUtil;
import com.fanzhou.util.ToastUtil;

/**
 * Creates a notice folder, or renames the one of the extra "noticeFolder"; answers RESULT_OK with
 * the saved "folders".
 */
public class NoticeListFolderActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_folder_edit);
        // Null means a new folder is being created. Otherwise this folder's name is prefilled and
        // its uuid is used for the rename.
        final Folders folder = getIntent().getParcelableExtra("noticeFolder");
        final EditText nameInput = (EditText) findViewById(R.id.et_folder_name);
        TitleBarView titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBar.tvTitle.setText(folder == null ? R.string.public_new_folder : R.string.menu_group_list_edit);
        if (folder != null) {
            nameInput.setText(folder.getFolderName());
        }
        // Leaving through back sets no result, so the caller sees a cancel.
        titleBar.btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBar.btnRight.setText(R.string.course_edit_save);
        titleBar.btnRight.setVisibility(View.VISIBLE);
        titleBar.btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString().trim();
                // A blank or all-space name does nothing and shows no message.
                if (StringUtil.isEmpty(name)) {
                    return;
                }
                String url = NoteUrls.getFolderEditUrl(NoticeListFolderActivity.this,
                        folder == null ? null : folder.getUuid(), name);
                new GetDataTask<>(NoticeListFolderActivity.this, url, Folders.class, new AsyncTaskListener() {
                    @Override
                    public void onPostExecute(Object result) {
                        TData<Folders> data = (TData<Folders>) result;
                        if (data.getResult() == 1) {
                            // Returns the folder object the server sent back, not the one taken
                            // from the intent.
                            setResult(RESULT_OK, new Intent().putExtra("folders", data.getData()));
                            finish();
                        } else {
                            ToastUtil.showText(NoticeListFolderActivity.this, data.getErrorMsg());
                        }
                    }
                }).execute();
            }
        });
    }
}
