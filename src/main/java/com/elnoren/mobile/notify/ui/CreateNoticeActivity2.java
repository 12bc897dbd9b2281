/*
 * Holds the state of one notice being written and leads it to one of three exits. Receivers live
 * in selPersonInfo as a mixed list of ContactPersonInfo and Clazz items. The person and course
 * pickers replace them by type in onActivityResult, and saveDraft stores them as JSON for
 * restoreReceivers to read back. Picked photo paths collect in images, capped through
 * AddPhotoListener and the static imageCount. send validates the form, uploads the photos and only
 * then sends the notice, while saveDraft writes to NoticeDraftStore; both post a Marker when a
 * draft changes and finish with RESULT_OK.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.NoteUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragmentActivity;
import com.elnoren.mobile.app.SelectionTimes;
import com.elnoren.mobile.chat.manager.CourseCacheManager;
import com.elnoren.mobile.chat.ui.PhotoPickHelper;
import com.elnoren.mobile.chat.widget.TitleBarView;
import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.SelPersonInfo;
import com.elnoren.mobile.contacts.ui.SelPersonActivity;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.SelReceiverInfo;
import com.elnoren.mobile.notify.dao.NoticeDraftStore;
import com.elnoren.mobile.notify.holder.Marker;
import com.elnoren.mobile.notify.widget.CreateNoticeListView;
import com.elnoren.mobile.notify.widget.WordWrapViewReceiver;
import com.elnoren.mobile.util.ImageHelper;
import com.fanzhou.common.GsonProvider;
import com.fanzhou.task.AsyncTaskListener;
import com.fanzhou.task.GetDataTask;
import com.fanzhou.to.TData;
import com.fanzhou.util.NetworkUtil;
import com.fanzhou.util.StringUtil;
import com.fanzhou.util.ToastUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes a notice: receivers (contacts by name, or classes of a course), title, content and up
 * to {@link #maxImageCount} photos, uploaded to the image host before the notice is sent; sends
 * it or keeps it as a draft with its receivers. Opened with a draft (extras "noticeInfo" and
 * KEY_FROM = FROM_NOTICE_DRAFT) it edits that draft.
 */
public class CreateNoticeActivity2 extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Request codes that onActivityResult dispatches on.
     */
    private static final int REQUEST_PICK_PHOTO = 1;
    private static final int REQUEST_SEL_COURSE = 2;
    private static final int REQUEST_SEL_PERSON = 3;

    /** Photos chosen for the notice being written. */
    static int imageCount;
    /**
     * Limit that AddPhotoListener checks imageCount against; a pick made at the limit is dropped.
     */
    int maxImageCount = 9;
    Context context;
    /**
     * The draft being edited, set in onCreate when the screen is opened with FROM_NOTICE_DRAFT;
     * saveDraft reuses it so the same row is overwritten.
     */
    NoticeInfo editNotice;
    NoticeInfo forwardNotice;
    boolean autoShowKeyboard = true;
    int inputMode;
    int from;
    EditText inputView;
    ContentHolder contentHolder;
    CreateNoticeListView imagePanel;
    private ArrayAdapter<String> imageAdapter;
    /**
     * Local file paths of the chosen photos, the adapter's backing list; send uploads them in this
     * order.
     */
    private final List<String> images = new ArrayList<>();
    /**
     * One list holds both kinds of receiver; selected and receiverNames split it by the runtime
     * class of each item.
     */
    private final SelPersonInfo selPersonInfo = new SelPersonInfo();
    private WordWrapViewReceiver receiverView;
    private TitleBarView titleBar;

    /**
     * Wraps the content field; ShowInputTask reaches it through the activity.
     */
    static class ContentHolder {
        EditText editText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_notice);
        context = this;
        // imageCount is static and so outlives earlier screens; resetting it here keeps a new
        // notice from inheriting their count.
        imageCount = 0;
        from = getIntent().getIntExtra(Constants.KEY_FROM, 0);
        if (from == Constants.FROM_NOTICE_DRAFT) {
            editNotice = getIntent().getParcelableExtra("noticeInfo");
        }
        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBar.tvTitle.setText("写通知");
        titleBar.btnRight.setText("发送");
        titleBar.btnRight.setVisibility(View.VISIBLE);
        titleBar.btnRight2.setText("存草稿");
        titleBar.btnRight2.setVisibility(View.VISIBLE);
        titleBar.btnLeft.setOnClickListener(this);
        titleBar.btnRight.setOnClickListener(this);
        titleBar.btnRight2.setOnClickListener(this);
        receiverView = (WordWrapViewReceiver) findViewById(R.id.receiverView);
        receiverView.setSelPersonInfo(selPersonInfo);
        receiverView.inputView.setAdapter(new PersonSearchAdapter(this));
        inputView = (EditText) findViewById(R.id.et_title);
        contentHolder = new ContentHolder();
        contentHolder.editText = (EditText) findViewById(R.id.et_content);
        imagePanel = (CreateNoticeListView) findViewById(R.id.imagePanel);
        imageAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, images);
        imagePanel.setAdapter(imageAdapter);
        findViewById(R.id.btn_add_image).setOnClickListener(this);
        findViewById(R.id.btn_sel_course).setOnClickListener(this);
        findViewById(R.id.btn_sel_person).setOnClickListener(this);
        // The form is filled from the draft before the keyboard task runs, and that task then only
        // shows input on the title.
        if (editNotice != null) {
            inputView.setText(editNotice.getTitle());
            contentHolder.editText.setText(editNotice.getContent());
            restoreReceivers(editNotice.getReceiverJson());
        }
        // Posting defers the focus work until the view is attached and laid out.
        inputView.post(new ShowInputTask(this));
    }

    void addImage(String path) {
        images.add(path);
        // Keeps the static count equal to the list size, which is the value AddPhotoListener
        // checks.
        imageCount = images.size();
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v == titleBar.btnLeft) {
            onBackPressed();
        } else if (v == titleBar.btnRight) {
            send();
        } else if (v == titleBar.btnRight2) {
            saveDraft();
        } else if (v.getId() == R.id.btn_add_image) {
            // Any app that serves image content can answer; onActivityResult turns the returned
            // Uri into a path.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_PHOTO);
        } else if (v.getId() == R.id.btn_sel_course) {
            openCoursePicker();
        } else if (v.getId() == R.id.btn_sel_person) {
            // The current people are passed in so the picker opens with them already checked.
            startActivityForResult(new Intent(this, SelPersonActivity.class)
                    .putParcelableArrayListExtra(SelPersonActivity.EXTRA_SELECTED, selected(ContactPersonInfo.class)),
                    REQUEST_SEL_PERSON);
        }
    }

    /** Puts back the receivers a draft kept (see {@link #saveDraft}). */
    private void restoreReceivers(String receiverJson) {
        if (StringUtil.isEmpty(receiverJson)) {
            return;
        }
        // The JSON is the Gson form of the selection list that saveDraft wrote. Each element's
        // type decides which class obj is parsed into: TYPE_CLAZZ gives Clazz, and any other value
        // gives ContactPersonInfo.
        for (JsonElement element : JsonParser.parseString(receiverJson).getAsJsonArray()) {
            JsonObject item = element.getAsJsonObject();
            Class<? extends Parcelable> type = item.get("type").getAsInt() == SelReceiverInfo.TYPE_CLAZZ
                    ? Clazz.class : ContactPersonInfo.class;
            selPersonInfo.addItem(GsonProvider.getGson().fromJson(item.get("obj"), type));
        }
        // The receiver view is redrawn once, after all items are added.
        receiverView.refreshItems();
    }

    /** Opens the course picker, loading the user's courses into the cache it lists first. */
    private void openCoursePicker() {
        final List<Course> courses = CourseCacheManager.getInstance(this).getCourses();
        // When the course list is empty, this fetches it, adds the fetched courses to the list and
        // calls itself again so the picker opens. An empty fetch shows a toast instead of calling
        // again, and a failed fetch shows the server's message.
        if (courses.isEmpty()) {
            new GetDataTask<>(this, NoteUrls.getCourseListUrl(this), Course[].class, new AsyncTaskListener() {
                @Override
                public void onPostExecute(Object result) {
                    TData<Course[]> data = (TData<Course[]>) result;
                    if (data.getResult() == 1 && data.getData() != null) {
                        courses.addAll(Arrays.asList(data.getData()));
                        if (courses.isEmpty()) {
                            ToastUtil.showText(CreateNoticeActivity2.this, getString(R.string.course_empty));
                        } else {
                            openCoursePicker();
                        }
                    } else {
                        ToastUtil.showText(CreateNoticeActivity2.this, data.getErrorMsg());
                    }
                }
            }).execute();
            return;
        }
        Bundle args = new Bundle();
        // Both the current classes and the current people go to the picker, but only
        // selectedClazzItems is read back from its result.
        args.putSerializable("selectedClazzItems", selected(Clazz.class));
        args.putParcelableArrayList("selectedItems", selected(ContactPersonInfo.class));
        Intent intent = new Intent(this, ContainerFragmentActivity.class);
        intent.putExtra(ContainerFragmentActivity.EXTRA_CLASS, SelCourseFragment.class.getName());
        intent.putExtra(ContainerFragmentActivity.EXTRA_DATA, args);
        startActivityForResult(intent, REQUEST_SEL_COURSE);
    }

    /** The chosen receivers of one type: people or classes. */
    private <T> ArrayList<T> selected(Class<T> type) {
        // Filters with isInstance, so selected(Clazz.class) on [person, class, class] returns the
        // two classes in their order.
        ArrayList<T> items = new ArrayList<>();
        for (SelReceiverInfo info : selPersonInfo.getSelDataInfo()) {
            if (type.isInstance(info.getObj())) {
                items.add(type.cast(info.getObj()));
            }
        }
        return items;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and results without an Intent change nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PICK_PHOTO && data.getData() != null) {
            // Routed through AddPhotoListener so the image limit applies to every pick.
            new AddPhotoListener(this).onPhotoPicked(path(data.getData()));
        } else if (requestCode == REQUEST_SEL_COURSE) {
            // The picker returns the whole class selection, so current classes are removed before
            // the returned ones are added. For example, holding A and B, a result of B and C
            // leaves B and C; people are left untouched.
            for (Clazz clazz : selected(Clazz.class)) {
                selPersonInfo.removeItem(clazz);
            }
            ArrayList<Clazz> clazzes = (ArrayList<Clazz>) data.getSerializableExtra("selectedClazzItems");
            if (clazzes != null) {
                for (Clazz clazz : clazzes) {
                    selPersonInfo.addItem(clazz);
                }
            }
            receiverView.refreshItems();
        } else if (requestCode == REQUEST_SEL_PERSON) {
            // People are replaced by type the same way, and classes stay as they are.
            for (ContactPersonInfo person : selected(ContactPersonInfo.class)) {
                selPersonInfo.removeItem(person);
            }
            for (ContactPersonInfo person : data.<ContactPersonInfo>getParcelableArrayListExtra(SelPersonActivity.EXTRA_SELECTED)) {
                selPersonInfo.addItem(person);
            }
            receiverView.refreshItems();
        }
    }

    private String path(Uri uri) {
        // Asks the content provider for the media file path. When the query returns no cursor, no
        // row or a null value, the Uri's own path is used.
        Cursor c = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst() && c.getString(0) != null) {
                    return c.getString(0);
                }
            } finally {
                c.close();
            }
        }
        return uri.getPath();
    }

    /** The names of the chosen receivers. */
    private List<String> receiverNames() {
        // Names come out in selection order, mixing people and classes.
        List<String> names = new ArrayList<>();
        for (SelReceiverInfo info : selPersonInfo.getSelDataInfo()) {
            Object obj = info.getObj();
            if (obj instanceof ContactPersonInfo) {
                names.add(((ContactPersonInfo) obj).getName());
            } else if (obj instanceof Clazz) {
                names.add(((Clazz) obj).name);
            }
        }
        return names;
    }

    private void send() {
        // Splits the receivers into person puids and class ids; items of any other type are
        // ignored.
        List<String> puids = new ArrayList<>();
        List<String> clazzIds = new ArrayList<>();
        for (SelReceiverInfo info : selPersonInfo.getSelDataInfo()) {
            if (info.getObj() instanceof ContactPersonInfo) {
                puids.add(((ContactPersonInfo) info.getObj()).getPuid());
            } else if (info.getObj() instanceof Clazz) {
                clazzIds.add(((Clazz) info.getObj()).id);
            }
        }
        if (puids.isEmpty() && clazzIds.isEmpty()) {
            ToastUtil.showText(this, "请选择接收人");
            return;
        }
        String title = inputView.getText().toString().trim();
        String content = contentHolder.editText.getText().toString().trim();
        // A notice needs a title, some content or at least one photo; whitespace-only text counts
        // as empty because of trim.
        if (StringUtil.isEmpty(title) && StringUtil.isEmpty(content) && images.isEmpty()) {
            ToastUtil.showText(this, "请输入内容");
            return;
        }
        final Map<String, Object> notice = new HashMap<>();
        notice.put("title", title);
        notice.put("content", content);
        notice.put("toNames", receiverNames());
        notice.put("receivers", puids);
        notice.put("clazzIds", clazzIds);
        // The send button stays disabled until the upload fails or the send request answers, so
        // repeated taps cannot send twice.
        titleBar.btnRight.setEnabled(false);
        List<NoteImage> photos = new ArrayList<>();
        for (String path : images) {
            NoteImage photo = new NoteImage();
            photo.setLocalPath(path);
            photos.add(photo);
        }
        // The notice is sent only after the upload succeeds, with the returned URLs stored as
        // imgs. On failure nothing is sent and the button is enabled again.
        ImageHelper.uploadAll(this, photos, new ImageHelper.UploadCallback() {
            @Override
            public void onSuccess(List<String> urls) {
                notice.put("imgs", urls);
                // The whole map, with receivers, names and image URLs, is serialized to JSON and
                // handed to the URL builder.
                sendNotice(NoteUrls.getSendNoticeUrl(context, GsonProvider.getGson().toJson(notice)));
            }

            @Override
            public void onFailure(String message) {
                titleBar.btnRight.setEnabled(true);
                ToastUtil.showText(CreateNoticeActivity2.this, "图片上传失败");
            }
        });
    }

    private void sendNotice(String url) {
        new GetDataTask<>(this, url, NoticeInfo.class, new AsyncTaskListener() {
            @Override
            public void onPostExecute(Object result) {
                TData<NoticeInfo> data = (TData<NoticeInfo>) result;
                // The button is re-enabled before the result is checked, so a failed send can be
                // retried.
                titleBar.btnRight.setEnabled(true);
                if (data.getResult() != 1) {
                    ToastUtil.showText(CreateNoticeActivity2.this, data.getErrorMsg());
                    return;
                }
                // When the notice came from a draft, the draft row is deleted and a Marker is
                // posted afterwards.
                if (editNotice != null) {
                    NoticeDraftStore.getInstance(context).deleteDraft(editNotice.getUu_id());
                    EventBus.getDefault().post(new Marker());
                }
                ToastUtil.showText(CreateNoticeActivity2.this, "发送成功");
                // The server's copy of the sent notice is the result the caller receives.
                setResult(RESULT_OK, new Intent().putExtra("notice", data.getData()));
                finish();
            }
        }).execute();
    }

    private void saveDraft() {
        // Reusing the edited draft keeps its uu_id, so NoticeDraftStore replaces the existing row;
        // a fresh NoticeInfo gets a new uu_id there.
        NoticeInfo draft = editNotice != null ? editNotice : new NoticeInfo();
        draft.setTitle(inputView.getText().toString().trim());
        draft.setContent(contentHolder.editText.getText().toString().trim());
        draft.setToNamesStr(StringUtil.isEmpty(receiverNames().toString()) ? "" : join(receiverNames()));
        // Stores the whole selection as JSON, the format restoreReceivers parses back.
        draft.setReceiverJson(GsonProvider.getGson().toJson(selPersonInfo.getSelDataInfo()));
        draft.setStatus(-1);
        NoticeDraftStore.getInstance(this).saveDraft(draft);
        EventBus.getDefault().post(new Marker());
        ToastUtil.showText(this, "已存草稿");
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Joins with commas and no spaces: ["A", "B"] gives "A,B".
     */
    private static String join(List<String> names) {
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            sb.append(sb.length() == 0 ? "" : ",").append(name);
        }
        return sb.toString();
    }

    /**
     * Sets focus and the soft keyboard once the screen is ready. The special focus handling applies
     * only to a fresh notice, neither edited nor forwarded, when the keyboard should open
     * automatically; every other case just shows input on the title view.
     */
    static class ShowInputTask implements Runnable {
        final CreateNoticeActivity2 activity;

        ShowInputTask(CreateNoticeActivity2 activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            if (activity.editNotice == null && activity.forwardNotice == null && activity.autoShowKeyboard) {
                // With inputMode 1 the title takes focus first, then the content field is focused
                // and the keyboard shown.
                if (activity.inputMode == 1) {
                    activity.inputView.requestFocus();
                    SelectionTimes.focusAndShowInput(activity.contentHolder.editText);
                }
                else if (activity.from == Constants.FROM_TITLE_INPUT) {
                    NetworkUtil.showSoftInput(activity.context, activity.inputView);
                } else {
                    activity.contentHolder.editText.setFocusable(true);
                    SelectionTimes.focusAndShowInput(activity.contentHolder.editText);
                }
            } else {
                NetworkUtil.showSoftInput(activity.context, activity.inputView);
            }
        }
    }

    /**
     * Adds a picked photo only while the image panel exists and the shared image count is still below
     * the limit.
     */
    static class AddPhotoListener implements PhotoPickHelper.OnPhotoPickedListener {
        final CreateNoticeActivity2 activity;

        AddPhotoListener(CreateNoticeActivity2 activity) {
            this.activity = activity;
        }

        @Override
        public void onPhotoPicked(String filePath) {
            // Without the panel there is nowhere to list the photo, so the pick is ignored.
            if (activity.imagePanel == null) {
                return;
            }
            // At the limit the pick is dropped with a toast that formats the limit into the message.
            if (CreateNoticeActivity2.imageCount >= activity.maxImageCount) {
                String cwarn = activity.getString(R.string.choose_pic_max_count);
                // The limit fills the string's format placeholder, for example 9.
                cwarn = String.format(cwarn, activity.maxImageCount);
                ToastUtil.showText(activity, cwarn);
                return;
            }
            activity.addImage(filePath);
        }
    }
}
