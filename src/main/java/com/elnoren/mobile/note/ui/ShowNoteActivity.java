/*
 * Looks the note up locally by id and builds its screen in code. The screen holds the title, a
 * body of text and image views added in content order, and an attachment summary. If no note
 * matches, only the title bar is set up and the share button is hidden. After an edit returns
 * RESULT_OK, the whole activity is recreated so it reads the note again. Sharing receives lists of
 * people and groups, joins their ids, and posts them with the note's cid. Every open that finds a
 * note also writes a recent-resource record.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.NoteUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityUtil;
import com.elnoren.mobile.app.BaseFragmentActivity;
import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.recent.RecentManager;
import com.elnoren.mobile.resource.Resource;
import com.fanzhou.common.GsonProvider;
import com.fanzhou.task.PostRequestTask;
import com.fanzhou.task.TaskCallbackAdapter;
import com.fanzhou.to.TData;
import com.fanzhou.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import android.support.v7.app.AppCompatActivity;

/**
 * A note's detail ("noteId"; "notebookName" titles the screen): its title, its body (text and
 * images; the editor's HTML formatted) and its attachments. Edit opens the note screen on it
 * (with this screen's source type); share picks people or groups (NoteShareFragment) and sends
 * the note to them. Opening a note records it among the recent resources.
 */
public class ShowNoteActivity extends BaseFragmentActivity {
    private static final int REQUEST_SHARE = 9817;
    private static final int REQUEST_EDIT = 9818;
    /**
     * Category id placed on the recent-resource record for notes.
     */
    private static final String CATA_NOTE = "100000021";

    /**
     * Null when no id arrived or the store has no such note. Every later method assumes it is set,
     * which holds because onCreate returns early when it is null.
     */
    private Note note;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_note);
        String noteId = getIntent().getStringExtra("noteId");
        // Read from the local store only; nothing is fetched from the server here.
        note = noteId == null ? null : NoteDao.getInstance(this).getNote(noteId);

        String notebookName = getIntent().getStringExtra("notebookName");
        ((TextView) findViewById(R.id.tvTitle)).setText(TextUtils.isEmpty(notebookName)
                ? getString(R.string.tab_notes) : notebookName);
        Button leftButton = findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button shareButton = findViewById(R.id.btnRight);
        shareButton.setText(R.string.note_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.startFragmentForResult(ShowNoteActivity.this,
                        new Intent(ShowNoteActivity.this, NoteShareFragment.class), REQUEST_SHARE);
            }
        });
        // Returns before the edit button, body and record are set up, so none of that code runs
        // without a note.
        if (note == null) {
            shareButton.setVisibility(View.GONE);
            return;
        }
        Button editButton = findViewById(R.id.btnEdit);
        editButton.setVisibility(View.VISIBLE);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes on the source type this screen was opened with, or 0 when it was absent.
                startActivityForResult(new Intent(ShowNoteActivity.this, CreateNoteActivity.class)
                        .putExtra("noteData", note).putExtra(Constants.KEY_SOURCE_TYPE,
                                getIntent().getIntExtra(Constants.KEY_SOURCE_TYPE, 0)), REQUEST_EDIT);
            }
        });
        ((TextView) findViewById(R.id.tvNoteTitle)).setText(note.getNoteTitle(this));
        showBody();
        showAttachments();
        recordOpened();
    }

    private void showBody() {
        LinearLayout body = findViewById(R.id.llBody);
        // The loop treats every content item that is not a NoteText as a NoteImage.
        ContentItems items = new ContentItems(this);
        items.setContentText(note);
        for (Parcelable item : items) {
            if (item instanceof NoteText) {
                String text = ((NoteText) item).getText();
                // Empty text parts add no view, so they leave no blank gaps in the body.
                if (!TextUtils.isEmpty(text)) {
                    TextView textView = new TextView(this);
                    // Only an isRtf value of exactly 1 is parsed as HTML; any other value shows
                    // the raw text, tags included.
                    textView.setText(note.getIsRtf() == 1 ? Html.fromHtml(text) : text);
                    textView.setTextSize(16);
                    body.addView(textView);
                }
            } else {
                NoteImage image = (NoteImage) item;
                ImageView imageView = new ImageView(this);
                imageView.setAdjustViewBounds(true);
                // Only images with a local path get a bitmap; the rest stay as empty views that
                // carry their code as the content description.
                if (!TextUtils.isEmpty(image.getLocalPath())) {
                    imageView.setImageBitmap(BitmapFactory.decodeFile(image.getLocalPath()));
                }
                imageView.setContentDescription(image.getCode());
                body.addView(imageView);
            }
        }
    }

    private void showAttachments() {
        List<Attachment> attachments = note.getAttachment();
        TextView attachmentView = findViewById(R.id.tvAttachments);
        if (attachments == null || attachments.isEmpty()) {
            attachmentView.setVisibility(View.GONE);
            return;
        }
        // A header from a string resource that takes the count, then one bullet line per title;
        // two attachments, for example, give the header plus two lines.
        StringBuilder text = new StringBuilder(getString(R.string.note_attachments, attachments.size()));
        for (Attachment attachment : attachments) {
            text.append("\n· ").append(attachment.getTitle());
        }
        attachmentView.setText(text);
    }

    private void recordOpened() {
        // LinkedHashMap keeps cid before title in the JSON.
        Map<String, String> content = new LinkedHashMap<>();
        content.put("cid", note.getCid());
        content.put("title", note.getNoteTitle(this));
        Resource resource = new Resource();
        resource.setCataid(CATA_NOTE);
        // The note's cid is the key, so reopening the same note records the same key again.
        resource.setKey(note.getCid());
        resource.setContent(GsonProvider.getGson().toJson(content));
        RecentManager.getInstance().addResourceRecord(this, resource);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
            // Recreating reruns onCreate, which reloads the edited note from the store and
            // rebuilds every view.
            recreate();
        }
        if (requestCode == REQUEST_SHARE && resultCode == RESULT_OK && data != null) {
            // The keys match NoteSharePersonFragment and NoteShareGroupFragment; either list may
            // be absent.
            share(data.<ContactPersonInfo>getParcelableArrayListExtra("selectedItems"),
                    data.<Group>getParcelableArrayListExtra("selectedGroupItems"));
        }
    }

    private void share(ArrayList<ContactPersonInfo> persons, ArrayList<Group> groups) {
        StringBuilder puids = new StringBuilder();
        for (int i = 0; persons != null && i < persons.size(); i++) {
            // Joined with commas and no trailing comma: puids a and b give "a,b".
            puids.append(i == 0 ? "" : ",").append(persons.get(i).getPuid());
        }
        StringBuilder groupIds = new StringBuilder();
        for (int i = 0; groups != null && i < groups.size(); i++) {
            groupIds.append(i == 0 ? "" : ",").append(groups.get(i).getId());
        }
        // If neither side has anything picked, no request is sent.
        if (puids.length() == 0 && groupIds.length() == 0) {
            return;
        }
        List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("cid", note.getCid()));
        form.add(new BasicNameValuePair("persons", puids.toString()));
        // An empty side is still sent, as an empty field.
        form.add(new BasicNameValuePair("groups", groupIds.toString()));
        new PostRequestTask<>(this, NoteUrls.getShareNoteUrl(), form, String.class, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                TData<?> tData = (TData<?>) result;
                if (tData != null && tData.getResult() == 1) {
                    ToastUtil.showToast(ShowNoteActivity.this, "分享成功");
                } else {
                    // A null result is shown with a fixed failure text; otherwise the server's
                    // error message is shown.
                    ToastUtil.showError(ShowNoteActivity.this, tData == null ? "分享失败" : tData.getErrorMsg());
                }
            }
        }).executeOnExecutor(ThreadPools.getExecutor());
    }
}
