/*
 * Runs the note editing screen. It reads its launch arguments, picks or creates the Note to edit,
 * and embeds a CommonHtmlEditorFragment that hands collected content back through an
 * EditorCallback tagged with a type code. An existing note is edited as a copy stored under the
 * draftPrefix cid, while originalNote keeps a deep copy for comparison and rollback. Back presses
 * ask the editor to save with code 0, the 完成 button with code 1, and a Timer with code 2 every 10
 * s. Final saves store the note on a background executor, then update reminders, post red-packet
 * attachments, upload the note and finish the activity with a result.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CommonDialog;
import com.elnoren.mobile.NoteUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.AttRedPacket;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.chat.manager.VoiceRecordManager;
import com.elnoren.mobile.chat.widget.TitleBarView;
import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.editor.footer.CommonHtmlEditorFragment;
import com.elnoren.mobile.editor.manager.EditorContentManager;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.UploadAttachment;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.branch.GroupSelector;
import com.elnoren.mobile.group.ui.GroupFolderRecorder;
import com.elnoren.mobile.login.AccountChecker;
import com.elnoren.mobile.main.MainManager;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.RedpacketAttchResult;
import com.elnoren.mobile.note.bean.AttRemind;
import com.elnoren.mobile.note.dao.NoteBookRecorder;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.dao.NoteManager;
import com.elnoren.mobile.note.event.NoteChangedEvent;
import com.elnoren.mobile.note.event.NoteUploadResultEvent;
import com.elnoren.mobile.note.event.StopRecordingEvent;
import com.elnoren.mobile.note.sync.NoteContentWriter;
import com.elnoren.mobile.note.sync.NoteSyncTask;
import com.elnoren.mobile.note.sync.NoteUploader;
import com.elnoren.mobile.note.widget.NoteFolderPopup;
import com.elnoren.mobile.recent.RecentManager;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.util.ObjectCloner;
import com.elnoren.reader.CBook;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.reminder.util.ReminderManager;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.GsonProvider;
import com.fanzhou.task.PostRequestTask;
import com.fanzhou.task.TaskCallback;
import com.fanzhou.task.TaskCallbackAdapter;
import com.fanzhou.to.TData;
import com.fanzhou.util.NetworkUtil;
import com.fanzhou.util.StringUtil;
import com.fanzhou.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMenuStateListener so the cover overlay follows the main menu state, and
 * OnClickListener for taps on that cover view.
 */
@NBSInstrumented
public class NoteEditFragment extends BaseFragment implements OnClickListener, MainManager.OnMenuStateListener {

    /**
     * Working note that every save, upload and delete acts on. After onActivityCreated it is the
     * draft copy, a resumed draft or a new note, never null.
     */
    private Note note;

    /**
     * Deep copy of the note passed in, set only when an existing note is opened and null for a new
     * note. isUnchanged compares against it, and discarding a stored draft writes it back.
     */
    private Note originalNote;

    private Context context;

    private String title = "";

    private TitleBarView titleBar;

    /**
     * Save left pending while a recording is stopped: 1 replays a final save (code 1), 2 a draft
     * save (code 3), 0 means nothing is pending. onEditorSave and requestSave set it,
     * onContentCheckStart and onUploadAttachment reset it.
     */
    private int editorAction = 0;

    private CommonHtmlEditorFragment editorFragment;

    /**
     * From argument needReturnData; when true, a finished save returns the note, its cid and the
     * reader extras to the caller instead of posting change events.
     */
    private boolean needReturnData = false;

    /**
     * Free string from the arguments, returned in the result intent when it is non-empty.
     */
    private String other;

    private boolean editable = true;

    /**
     * True only when a note came in the arguments. Exit handling then compares with originalNote
     * instead of checking for emptiness, and the sync JSON sends mark 2 instead of 1.
     */
    private boolean isEditing;

    /**
     * True when the working note is already a stored draft: either the passed note had edit status
     * 5 or a draftPrefix copy was found. Discarding then restores originalNote instead of only
     * deleting.
     */
    private boolean isDraftRecord;

    // Prefix of the cid under which a draft copy of an existing note is stored
    public static String draftPrefix = "caogao_";

    // Cid of the note currently being edited
    public static String noteId;

    /**
     * From argument isFromMenu. It turns a save during recording into a toast, blocks saves while
     * voice or video uploads are unfinished, and stops ShowNoteActivity from opening after a group
     * upload.
     */
    private boolean fromMenu;

    /**
     * NoteManager instance, used here only to look up notebooks.
     */
    private NoteManager noteBookManager;

    /**
     * NoteDao instance used for every note read, save and delete in this class.
     */
    private NoteDao noteManager;

    /**
     * Target notebook, where null means the root folder. An argument notebook whose cid is -1 or
     * empty is turned into null in loadArguments.
     */
    private NoteBook noteBook;

    private View editLayout;

    /**
     * From argument loadType. Value 3 opens ShowNoteActivity right after a final save and keeps
     * group mode from waiting on screen for the upload result.
     */
    private int loadType;

    /**
     * Compared with the Constants.SOURCE_* values to choose exit prompts, folder recording, sync
     * submission, the forward toast and the title-click behaviour.
     */
    private int sourceType;

    /**
     * For new notes on exit: whether the content is kept as a draft, silently or after the prompt,
     * instead of being deleted.
     */
    private boolean saveDraft;

    /**
     * Defaults to true; when false, exit for a new note skips the dialog and acts on saveDraft
     * directly.
     */
    private boolean showSaveDraftPrompt;

    /**
     * Reader position and book from the arguments, put back into the result intent when
     * needReturnData is set.
     */
    private PageMark pageMark;

    private CBook cBook;

    /**
     * Group mode: final saves show the loading view and wait on screen for the upload result in
     * handleSubmitResult instead of finishing at once, unless loadType is 3.
     */
    private boolean isPersonGroupDynamic;

    /**
     * Argument releateId, empty by default. It selects drafts with status 5 to resume and is
     * stamped on new notes, and it is cleared before a final save is stored.
     */
    private String relationId;

    /**
     * Endpoint that submitNoteJson posts to after a successful upload from the sync-note source.
     */
    private String noteSyncUrl;

    private String initialContent;

    /**
     * When true, a new editor resumes the first stored note with status 5 for relationId.
     */
    private boolean readNoteDraft;

    /**
     * Dialogs for the exit prompts. Each is created once and reused, and onDestroy dismisses them.
     */
    private NotePopupMenu draftDialog;

    private NotePopupMenu undoDialog;

    /**
     * Carries timer ticks, voice-state updates and delayed uploads back to the thread the fragment
     * was created on, where the views may be touched.
     */
    private Handler handler = new Handler();

    /**
     * Time of the last voice-state change. An auto-save tick within 3 s of it is skipped.
     */
    private long lastInputTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root the layout's own layout_* attributes are ignored; the container is only
        // passed on to the fragment manager.
        View view = inflater.inflate(R.layout.fragment_create_note_editor, null);
        initViews(view);
        return view;
    }

    /**
     * Created together with notebookPicker on first use. Since the dismiss listener clears
     * notebookPicker, the next showFolderPopup builds a fresh picker and a fresh popup.
     */
    private PopupWindow folderPopup;

    private NoteFolderPopup notebookPicker;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so that background task callbacks and toasts have a Context.
        this.context = context;
    }

    /**
     * Binds views and sets the title bar's start state: 完成 on the right, the second button hidden,
     * the cover hidden with this fragment as its click handler.
     */
    private void initViews(View view) {
        editLayout = view.findViewById(R.id.ll_edit_layout);
        titleBar = (TitleBarView) view.findViewById(R.id.top);
        loadingView = view.findViewById(R.id.loading_view);
        loadingText = (TextView) view.findViewById(R.id.tvLoading);
        loadingText.setText("正在保存...");
        coverView = view.findViewById(R.id.rlcover);
        titleView = (TextView) view.findViewById(R.id.tvTitle3);
        coverTitle = (TextView) view.findViewById(R.id.tvTitle4);
        titleBar.btnLeft.setVisibility(View.VISIBLE);
        titleBar.btnRight.setText("完成");
        titleBar.btnRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleBar.btnRight.setVisibility(View.VISIBLE);

        titleBar.btnRight2.setText("清除");
        titleBar.btnRight2.setVisibility(View.GONE);
        coverView.setVisibility(View.GONE);
        coverView.setOnClickListener(this);
        // Registers for menu-state changes on the MainManager singleton; onDestroy unregisters
        // with null.
        MainManager.getInstance().setOnMenuStateListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The storage singletons must be fetched before loadArguments, because initTitle inside it
        // reads notebooks through noteBookManager.
        noteManager = NoteDao.getInstance(getContext());
        noteBookManager = NoteManager.getInstance(getContext());

        loadArguments();
        initTitleBarListeners();

        Note tempNote = null;

        if (note != null) {
            // The copy is taken before any cid change, so originalNote keeps the real cid and the
            // content as it was opened.
            originalNote = (Note) ObjectCloner.deepCopy(note);
            isEditing = true;
            // A passed note with edit status 5 is itself a stored draft and is edited directly.
            if (note.getEditStatus() == 5) {
                isDraftRecord = true;
            } else {
                // Otherwise a stored draft copy is looked up under the prefixed cid; for example
                // note abc looks for caogao_abc.
                String draftCid = draftPrefix + note.getCid();
                tempNote = noteManager.getNote(draftCid);
                if (tempNote != null) {
                    note = tempNote;
                    isDraftRecord = true;
                } else {
                    note.setCid(draftCid);
                    if (note.getEditorData() != null) {
                        note.setEditorId(draftCid);
                        note.getEditorData().setId(draftCid);
                    }
                }
                // The working note keeps status 5 until onEditorSave turns it into 1 or 3.
                note.setEditStatus(5);
            }

        } else {
            List<Note> draftRecords = null;

            // Drafts are only searched for when isReadNoteDraft was set; the first stored one is
            // resumed.
            if (readNoteDraft) {
                draftRecords = noteManager.getNotes(5, relationId);
            }

            if (draftRecords != null && !draftRecords.isEmpty()) {
                note = draftRecords.get(0);
            }

            // Nothing to resume, so a blank note with a random cid and status 5 is created.
            if (note == null) {
                note = new Note();
                note.setCid(UUID.randomUUID().toString());
                note.setEditStatus(5);
            }

            note.setRelationId(relationId);
            isEditing = false;

            // A note without editor data gets a new EditorData whose UUID also becomes the note's
            // cid, replacing the cid set above, so both ids match.
            if (note.getEditorData() == null) {
                EditorData editorData = new EditorData();
                editorData.setId(UUID.randomUUID().toString());
                note.setEditorData(editorData);
                note.setCid(editorData.getId());
            }

            // For new notes the done button starts grey and unclickable; onVoiceStateChanged and
            // onLoadingStateChanged switch it back on.
            titleBar.btnRight.setTextColor(0xff666666);
            titleBar.btnRight.setClickable(false);
        }

        // Published through the static noteId until a final save or onDestroy clears it.
        noteId = note.getCid();

        // The notebook's tag goes onto the note, or an empty string for the root; submitNote later
        // parses this tag as JSON.
        if (noteBook != null) {
            note.setTag(noteBook.getTag());
        } else {
            note.setTag("");
        }


        note.setIsRtf(1);
        // commitAllowingStateLoss does not throw when the activity state is already saved; the
        // editor fragment is then lost on restore instead.
        editorFragment = new CommonHtmlEditorFragment(note);
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.fl_editor, editorFragment)
                .commitAllowingStateLoss();
        // The listener and the timer both call editorFragment, so they are set up only after it
        // exists.
        setEditorListener();
        startAutoSaveTimer();
    }

    /**
     * Moves a pending temp attachment into the note's attachment list and clears the temp fields.
     * A null list is replaced by a new one here, so setAttachment always gets a list; when
     * prepareTempAttachment returns null nothing changes.
     */
    private void addTempAttachment(ArrayList<Attachment> attachmentList, Note note) {
        Attachment tempAttachment = prepareTempAttachment(note);
        if (tempAttachment != null) {
            if (attachmentList == null) {
                attachmentList = new ArrayList<>();
            }
            attachmentList.add(tempAttachment);
            note.setTempAttachment_str(null);
            note.setTempAttachment(null);
            note.setAttachment(attachmentList);
        }
    }

    /**
     * Returns the note's temp attachment only when its serialized form is non-empty, else null.
     */
    private Attachment prepareTempAttachment(Note note) {
        Attachment tempAttachment = null;

        if (!StringUtil.isEmpty(note.getTempAttachment_str())) {
            tempAttachment = note.getTempAttachment();
            // For type 26 the voice part is completed from the recording file, but only when the
            // path is set and the file exists with a non-zero length.
            if (tempAttachment.getAttachmentType() == 26) {
                // 根据文件path设置录音的atta长度
                String path = tempAttachment.getAtt_voice().getLocal_Path();
                if (!StringUtil.isEmpty(path)) {
                    File recordFile = new File(path);
                    if (recordFile.exists() && recordFile.length() > 0) {
                        tempAttachment.getAtt_voice().setFileLength(recordFile.length());
                        tempAttachment.getAtt_voice().setVoiceLength(getAudioDuration(recordFile));
                    }
                }
            }
        }

        return tempAttachment;
    }

    /**
     * Reads the duration in milliseconds through MediaPlayer and turns it into whole seconds by
     * integer division, so 65 400 ms gives 65 and 999 ms gives 0. An IOException is logged and
     * yields 0.
     */
    private long getAudioDuration(File file) {
        long audioDuration = 0;
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(file.getPath());
            mp.prepare();
            int duration = mp.getDuration();
            audioDuration = (long) (duration / 1000);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return audioDuration;
    }

    /**
     * Notebooks loaded by loadNoteBooks, with a root entry (cid empty, opened state -1) put first
     * when the list is non-empty.
     */
    private ArrayList<NoteBook> noteBooks;

    private TextView titleView;

    private TextView coverTitle;

    private boolean loadBooksEnabled = true;

    /**
     * Overlay shown while the main menu state is 0. A tap hides it and resets the menu.
     */
    private View coverView;

    /**
     * Auto-save timer. It is cancelled by saveEditorData, by final saves in submitNote and by
     * onDestroy; a cancelled Timer cannot be scheduled again.
     */
    private Timer autoSaveTimer;

    private void initTitleBarListeners() {
        titleBar.btnRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // A notebook with a non-zero opened state first needs AccountChecker to pass. The
                // button is disabled while the check runs and enabled again on any result.
                if (noteBook != null && noteBook.getOpenedState() != 0) {
                    new AccountChecker().check(getContext(), getActivity(), new AccountChecker.Callback() {
                        @Override
                        public void onStart() {
                            titleBar.btnRight.setEnabled(false);
                            ToastUtil.showToast(getActivity(), "正在加载必要数据!");
                        }

                        @Override
                        public void onResult(int type) {
                            titleBar.btnRight.setEnabled(true);
                            // Result 0 counts as passed: the temp attachment is dropped and the
                            // final save starts. Any other result shows the checker's failure
                            // message.
                            if (type == 0) {
                                note.setTempAttachment_str(null);
                                note.setTempAttachment(null);
                                // Made unclickable before the save so that a second tap cannot
                                // start another final save.
                                titleBar.btnRight.setClickable(false);
                                if (editorFragment != null) {
                                    editorFragment.saveContent(1);
                                }
                            } else {
                                AccountChecker.showFailure(getContext());
                            }
                        }
                    });
                } else {
                    // Notebooks with opened state 0, and the root, save without the account check.
                    titleBar.btnRight.setClickable(false);
                    if (editorFragment != null) {
                        editorFragment.saveContent(1);
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        titleBar.btnRight2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The second button starts hidden in initViews; when shown, it releases the
                // editor's helper.
                if (editorFragment != null) {
                    editorFragment.releaseHelper();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * 开启定时保存
     */
    public void startAutoSaveTimer() {
        autoSaveTimer = new Timer();
        autoSaveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (System.currentTimeMillis() - lastInputTime <= 3 * 1000) {
                            return;
                        }
                        if (editorFragment != null) {
                            editorFragment.saveContent(2);
                        }
                    }
                });
            }
        }, 10 * 1000, 10 * 1000);
    }

    private void loadArguments() {
        Bundle extras = getArguments();
        if (extras != null) {
            note = extras.getParcelable("noteData");
            noteBook = extras.getParcelable("noteBook");
            // A notebook with cid -1 or an empty cid stands for the root and is stored as null.
            if (noteBook != null
                    && (TextUtils.equals("-1", noteBook.getCid()) || TextUtils.isEmpty(noteBook.getCid()))) {
                noteBook = null;
            }
            title = extras.getString("title");
            sourceType = extras.getInt(Constants.KEY_SOURCE_TYPE);
            saveDraft = extras.getBoolean("isSaveDraft", false);
            showSaveDraftPrompt = extras.getBoolean("isShowSaveDraftPmt", true);
            fromMenu = extras.getBoolean("isFromMenu", false);
            loadType = extras.getInt("loadType", 0);
            needReturnData = extras.getBoolean("needReturnData", false);
            noteSyncUrl = extras.getString("noteSyncUrl");
            // The content argument is stored here only; the editor is built from the note alone.
            initialContent = extras.getString("content", null);
            pageMark = (PageMark) extras.getParcelable("pageMark");
            cBook = (CBook) extras.getParcelable("cBook");
            other = extras.getString("other", null);
            readNoteDraft = extras.getBoolean("isReadNoteDraft", false);
            // The key is spelled releateId; callers must use that exact key, and a missing key
            // gives an empty relationId.
            relationId = extras.getString("releateId", "");
            isPersonGroupDynamic = extras.getBoolean("isPersonGroupDynamic", false);
        }
        // Runs even without arguments, so the title and the notebook list always load.
        initTitle(title);
    }

    /**
     * Asks the editor to restore its saved range, after the folder popup closes or a notebook is
     * chosen.
     */
    private void refreshEditor() {
        if (editorFragment != null) {
            editorFragment.restoreEditorRange();
        }
    }

    private void setEditorListener() {
        editorFragment.setEditorListener(new CommonHtmlEditorFragment.EditorCallback() {
            @Override
            public void onRecordFinished() {
                // A finished recording no longer counts as a pending temp attachment.
                note.setTempAttachment_str(null);
                note.setTempAttachment(null);
            }

            @Override
            public void onAttachmentRemoved(Attachment tempAttachment) {
                // A removed attachment is kept as the note's temp attachment; a null one leaves
                // the previous value.
                if (tempAttachment != null) {
                    note.setTempAttachment(tempAttachment);
                }
            }

            // type: 0 exit, 1 save, 2 auto save, 3 save as draft after upload
            @Override
            public void onEditorDataCollected(EditorData editorData, boolean uploading, int type) {
                if (type == 0) {
                    if (editorData != null) {
                        // An exit without collected data does nothing, so the screen stays open.
                        handleExitSave(editorData, uploading);
                    }
                } else if (type == 1) {
                    // The editor's uploading flag is passed on as isForceSave, which defers the
                    // save until the recording is stopped.
                    onEditorSave(editorData, uploading);
                } else if (type == 2) {
                    // Auto save: checkEditStatus is true and saveAndExit keeps its last value,
                    // false unless a final save already ran.
                    persistNote(editorData, true, uploading);
                } else if (type == 3) {
                    // Deferred draft save: status 5 and RESULT_OK are set before the save, so the
                    // caller sees OK even when the activity finishes from persistNote.
                    note.setEditStatus(5);
                    getActivity().setResult(Activity.RESULT_OK);
                    requestSave(editorData, false);
                }
            }

            @Override
            public void onVoiceStateChanged(final boolean active) {
                // Counts as input, which delays the next auto save by up to 3 s.
                lastInputTime = System.currentTimeMillis();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Active state makes the done button blue and clickable, inactive state
                        // grey and unclickable.
                        if (active) {
                            titleBar.btnRight.setTextColor(0xff0099ff);
                            titleBar.btnRight.setClickable(true);
                        } else {
                            titleBar.btnRight.setTextColor(0xff666666);
                            titleBar.btnRight.setClickable(false);
                        }
                    }
                });
            }

            @Override
            public void onNonEmptyChanged(boolean retainDraft) {
                if (isDraftRecord) {
                    noteManager.deleteNote(note);
                    noteManager.saveNote(originalNote);
                    getActivity().finish();
                } else {
                    noteManager.deleteNote(note);
                    getActivity().finish();
                }
            }

            @Override
            public void onLoadingStateChanged(boolean active) {
                // Same colour and clickable toggle as onVoiceStateChanged, but without touching
                // lastInputTime.
                if (active) {
                    titleBar.btnRight.setTextColor(0xff0099ff);
                    titleBar.btnRight.setClickable(true);
                } else {
                    titleBar.btnRight.setTextColor(0xff666666);
                    titleBar.btnRight.setClickable(false);
                }
            }

            @Override
            public void onContentCheckStart() {
                // A new content check drops any save left pending from an earlier recording stop.
                editorAction = 0;
            }

            @Override
            public void onUploadAttachment(final UploadAttachment uploadAttachment) {
                // The upload is posted with a 500 ms delay and skipped when the pending action is
                // 2 (save as draft); the action is taken now, before the code below resets it.
                final int pendingAction = editorAction;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pendingAction != 2) {
                            VoiceUploadManager.getInstance(context).upload(uploadAttachment);
                        }
                    }
                }, 500);

                // The uploaded recording is no longer a temp attachment, so later saves do not
                // carry it.
                note.setTempAttachment_str(null);
                note.setTempAttachment(null);

                // The pending save is replayed as a fresh request: 1 as saveContent(1), 2 as
                // saveContent(3) after setting RESULT_OK, and the action is cleared.
                if (editorAction == 1) {
                    if (editorFragment != null) {
                        editorFragment.saveContent(1);
                    }
                    editorAction = 0;
                } else if (editorAction == 2) {
                    getActivity().setResult(Activity.RESULT_OK);
                    if (editorFragment != null) {
                        editorFragment.saveContent(3);
                    }
                    editorAction = 0;
                }
            }

            @Override
            public void onInputHidden() {
                // Only acts when showFolderPopup deferred the popup while the keyboard was up.
                if (popupPending) {
                    showPopup();
                }
            }
        });
    }

    /**
     * Whether the editor holds what the opened note held; an old note without editor data is
     * compared by its own title and body.
     */
    private boolean isUnchanged(String title, String content) {
        // isUnchanged is only called when isEditing is true, and originalNote is always set in
        // that case.
        EditorData original = originalNote.getEditorData();
        if (original == null) {
            return TextUtils.equals(title, originalNote.getTitle()) && TextUtils.equals(content, originalNote.getContent());
        }
        return TextUtils.equals(title, original.getTitle()) && TextUtils.equals(content, original.getContent());
    }

    /**
     * Decides what leaving the editor does. Unchanged edits and empty new notes exit quietly
     * unless isForceSave; otherwise a dialog or a silent draft save follows, chosen by sourceType,
     * saveDraft and showSaveDraftPrompt. Draft saves go through requestSave, which waits for a
     * running recording to stop when isForceSave is set.
     */
    public void handleExitSave(final EditorData editorData, final boolean isForceSave) {
        // The temp attachment is dropped first, so no exit path stores it.
        note.setTempAttachment_str(null);
        note.setTempAttachment(null);
        String title = editorData.getTitle();
        String content = editorData.getContent();
        // Synced notes never offer a draft: any change leads to the plain discard dialog.
        if (sourceType == Constants.SOURCE_SYNC_NOTE) {
            if (isEditing) {
                if (isUnchanged(title, content) && !isForceSave) {
                    // An unchanged draft copy is deleted, but a note that was already a stored
                    // draft stays as it is.
                    if (!isDraftRecord) {
                        noteManager.deleteNote(note);
                    }
                    getActivity().finish();
                    return;
                }
            } else {
                // A new note with empty title and content, and no upload running, is discarded
                // through discardNote instead of deleteNote.
                if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content) && !isForceSave) {
                    noteManager.discardNote(note);
                    getActivity().finish();
                    return;
                }
            }
            showDiscardDialog();
        } else {
            if (isEditing) {
                if (isUnchanged(title, content) && !isForceSave) {
                    if (!isDraftRecord) {
                        noteManager.deleteNote(note);
                    }
                    getActivity().finish();
                    return;
                }
                // The dialog is reused, but its listener is set again on every exit so that it
                // captures the current editorData.
                if (undoDialog == null) {
                    undoDialog = new NotePopupMenu(getActivity());
                }
                undoDialog.setDiscardText(getString(R.string.note_undo));
                undoDialog.setSaveText(getString(R.string.save_note_draft));
                undoDialog.setListener(new NotePopupMenu.Listener() {
                    @Override
                    public void onDiscard() {
                        // Undo on a stored draft deletes the edited copy and writes originalNote
                        // back; otherwise only the copy is deleted.
                        if (isDraftRecord) {
                            noteManager.deleteNote(note);
                            noteManager.saveNote(originalNote);
                            getActivity().finish();
                        } else {
                            noteManager.deleteNote(note);
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onSave() {
                        //保存草稿
                        note.setEditStatus(5);
                        // RESULT_OK is set before the save so that the caller sees it however the
                        // activity finishes.
                        getActivity().setResult(Activity.RESULT_OK);
                        requestSave(editorData, isForceSave);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                undoDialog.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
                // Registered with PopupManager, like the other popups shown here.
                PopupManager.getInstance().register(undoDialog);
            } else {
                if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content) && !isForceSave) {
                    noteManager.discardNote(note);
                    getActivity().finish();
                    return;
                }
                // Without the prompt, saveDraft alone decides: save as a draft or delete silently.
                if (!showSaveDraftPrompt) {
                    if (saveDraft) {
                        note.setEditStatus(5);
                        getActivity().setResult(Activity.RESULT_OK);
                        requestSave(editorData, isForceSave);
                    } else {
                        noteManager.deleteNote(note);
                        getActivity().finish();
                    }
                } else {

                    // The prompt is shown only when drafts may be kept; otherwise the new note is
                    // deleted and the screen closed.
                    if (saveDraft) {
                        if (draftDialog == null) {
                            draftDialog = new NotePopupMenu(getActivity());
                        }
                        draftDialog.setListener(new NotePopupMenu.Listener() {
                            @Override
                            public void onDiscard() {
                                noteManager.deleteNote(note);
                                getActivity().finish();
                            }

                            @Override
                            public void onSave() {
                                //保存草稿
                                note.setEditStatus(5);
                                getActivity().setResult(Activity.RESULT_OK);
                                requestSave(editorData, isForceSave);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        draftDialog.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
                        PopupManager.getInstance().register(draftDialog);
                    } else {
                        noteManager.deleteNote(note);
                        getActivity().finish();
                    }
                }
            }
        }
    }

    /**
     * With isForceSave the save waits: StopRecordingEvent(false) is posted and editorAction 2
     * makes onUploadAttachment request saveContent(3) later. Otherwise the draft is saved now with
     * saveAndExit false.
     */
    private void requestSave(EditorData editorData, boolean isForceSave) {
        if (isForceSave) {
            editorAction = 2;
            EventBus.getDefault().post(new StopRecordingEvent(false));
        } else {
            saveEditorData(editorData, false, isForceSave);
        }
    }

    /**
     * Final save started by the done button. A running recording either blocks it (fromMenu) or
     * defers it through editorAction 1 and StopRecordingEvent(true).
     */
    private void onEditorSave(EditorData editorData, boolean isForceSave) {
        String cId = note.getCid();
        if (isForceSave) {
            if (fromMenu) {
                ToastUtil.showToast(getActivity(), "正在录音...");
            } else {
                editorAction = 1;
                EventBus.getDefault().post(new StopRecordingEvent(true));
            }
        } else {
            if (fromMenu) {
                // From the menu, a save is refused while any voice or video attachment lacks its
                // objectId2.
                if (hasUnfinishedAttachment(editorData)) {
                    ToastUtil.showToast(getActivity(), "有附件未完成上传");
                    return;
                }
            }
            // On a save that goes ahead, the draft copy is deleted and the prefix is stripped, so
            // the save goes to the real note's cid. This must run before the cid is copied into
            // editorData below.
            if (cId.startsWith(draftPrefix)) {
                noteManager.deleteNote(note);
                cId = cId.replaceFirst(draftPrefix, "");
                note.setCid(cId);
            }
            // Status 5 becomes 1 for an edit of a note that was not a stored draft, and 3 for new
            // notes and resumed drafts; other statuses are kept.
            if (note.getEditStatus() == 5) {
                if (isEditing && !isDraftRecord) {
                    note.setEditStatus(1);
                } else {
                    note.setEditStatus(3);
                }
            }
            // A resumed draft whose real note is no longer stored gets a fresh UUID, for example
            // caogao_abc when abc is gone. A new-note draft keeps its cid, since it is stored
            // under that cid.
            if (isDraftRecord && noteManager.getNote(note.getCid()) == null) {
                note.setCid(UUID.randomUUID().toString());
            }

            // The editor data is given the final cid so both ids match before the write.
            editorData.setId(note.getCid());

            note.setEditorData(editorData);
            // saveAndExit true makes persistNote and submitNote treat this as the final save.
            saveEditorData(editorData, true, isForceSave);
        }
    }

    /**
     * 检查是否有语音或视频附件尚未完成上传
     */
    private boolean hasUnfinishedAttachment(EditorData editorData) {
        List<Attachment> list = editorData.getAttachmentList();
        // Type 26 is checked through its voice part and type 29 through its video part; either is
        // unfinished while its objectId2 is empty. Other types never block, and the list must not
        // be null.
        for (Attachment attachment : list) {
            if (attachment.getAttachmentType() == 26) {
                if ((attachment.getAtt_voice() != null && TextUtils.isEmpty(attachment.getAtt_voice().getObjectId2()))) {
                    return true;
                }
            } else if (attachment.getAttachmentType() == 29) {
                if ((attachment.getAtt_video() != null && TextUtils.isEmpty(attachment.getAtt_video().getObjectId2()))) {
                    return true;
                }
            }
        }
        return false;
    }

    private void saveEditorData(EditorData editorData, boolean saveAndExit, boolean isForceSave) {
        // Stored in a field because persistNote, submitNote and its background task read it later
        // instead of taking it as a parameter.
        this.saveAndExit = saveAndExit;
        // Stops further auto-save ticks once an explicit save starts.
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
        }
        persistNote(editorData, false, isForceSave);
    }

    /**
     * Whether the current save leaves the screen. It keeps its value until the next
     * saveEditorData, so later auto saves see the last explicit choice.
     */
    private boolean saveAndExit;

    private void persistNote(EditorData editorData, boolean checkEditStatus, boolean isForceSave) {
        if (NetworkUtil.isUnavailable(getActivity())) {
            return;
        }

        if (lastSubmitTime > 0 && (System.currentTimeMillis() - lastSubmitTime) > 35 * 1000) {
            return;
        }

        String title = editorData.getTitle();
        String description = editorData.getDescribe();
        String content = editorData.getContent();

        // Only final saves check the length, and they check the description, not the content: 20
        // 001 characters shows the toast and nothing is saved.
        if (saveAndExit) {
            if (description != null && description.length() > 20 * 1000) {
                ToastUtil.showToast(context, "内容过长，请确保20000字以内");
                return;
            }
        }

        // With empty title and content only a final save acts: an edit stores and submits
        // originalNote again, a new note just closes. Other saves do nothing.
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(title)) {
            if (saveAndExit) {
                if (originalNote != null) {
                    note = originalNote;
                    submitNote(note, checkEditStatus);
                } else {
                    getActivity().finish();
                }
            }
        } else {
            // Auto saves of an edit are skipped when title and content equal the opened note and
            // no upload is running.
            if (isEditing && originalNote != null && checkEditStatus) {
                if (TextUtils.equals(content, originalNote.getContent()) && TextUtils.equals(title, originalNote.getTitle()) && !isForceSave) {
                    return;
                }
            }
            // The editor's content is written into the note before it is stored and submitted.
            NoteContentWriter.getInstance(context).write(note, editorData);
            submitNote(note, checkEditStatus);
        }
    }

    private long lastSubmitTime = 0;

    private void submitNote(final Note note, final boolean checkEditStatus) {
        if (NetworkUtil.isUnavailable(getActivity())) {
            return;
        }

        // Type 0 is set on every submit, and the notebook cid only when a notebook is chosen, so a
        // root save keeps the note's previous notebook cid.
        note.setType(0);
        if (noteBook != null) {
            note.setNotebookCid(noteBook.getCid());
        }

        // In group mode the loading view shows until handleSubmitResult hides it.
        if (saveAndExit) {
            if (isPersonGroupDynamic) {
                loadingView.setVisibility(View.VISIBLE);
            }
            if (autoSaveTimer != null) {
                autoSaveTimer.cancel();
            }
        }

        // Storage runs on the shared executor; onPostExecute continues on the main thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // A note with edit status 2 is neither stored here nor processed afterwards.
                if (note.getEditStatus() == 2) {
                    return null;
                }
                // A final save clears the relation id, so the note is no longer found by the draft
                // lookup for relationId.
                if (saveAndExit) {
                    note.setRelationId("");
                }
                noteManager.saveNote(note);

                // New notes record the folder they were saved to, with a NoteBook of cid -1 named
                // 根目录 for the root.
                if (!isEditing) {
                    NoteBook folder;
                    int type = 0;
                    if (noteBook != null) {
                        folder = noteBook;
                    } else {
                        folder = new NoteBook();
                        folder.setCid("-1");
                        folder.setName("根目录");
                        folder.setOpenedState(0);
                    }
                    // The tag is parsed as JSON for its type. An empty or unparsable tag gives
                    // type 0, and type 10 skips the folder recording.
                    String tag = note.getTag();
                    if (!StringUtil.isEmpty(tag)) {
                        try {
                            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(tag);
                            type = jsonObject.optInt("type", 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Folder history is not recorded for the no-folder or sync-note sources or for
                    // tag type 10.
                    if (!(sourceType == Constants.SOURCE_NO_FOLDER || sourceType == Constants.SOURCE_SYNC_NOTE || type == 10)) {
                        new NoteBookRecorder().record(context, folder);
                        new GroupFolderRecorder().record(context, folder);
                        if (noteBook != null) {
                            NoteFolderHelper.saveLastFolder(context, noteBook.getCid());
                        } else {
                            NoteFolderHelper.saveLastFolder(context, "-1");
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (NetworkUtil.isUnavailable(context)) {
                    return;
                }

                if (note.getEditStatus() == 2) {
                    return;
                }

                // Reminders and red-packet posts run for every save that gets this far, including
                // auto and draft saves.
                updateRemindersForAttachments();
                sendRedPacketAttachments();

                if (saveAndExit) {
                    RecentManager.getInstance().onNoteBookChanged(context, noteBook);
                    // The static cid is cleared only by final saves here and by onDestroy.
                    noteId = null;

                    // Notes with a non-zero status are uploaded. In group mode without loadType 3
                    // the screen then stays open with the sending text, and handleSubmitResult
                    // finishes it.
                    if (note.getEditStatus() != 0) {
                        NoteUploader.getInstance(context).upload(note.getCid(), new TaskCallbackAdapter() {
                            @Override
                            public void onPostExecute(Object result) {
                                handleSubmitResult(result);
                            }
                        });
                        if (isPersonGroupDynamic && loadType != 3) {
                            loadingText.setText(getString(R.string.note_isending));
                            return;
                        }
                    }

                    // Callers that asked for data get the note, its cid and the reader extras
                    // back, and the remaining branches are skipped.
                    if (needReturnData) {
                        Intent intent = new Intent();
                        intent.putExtra("note", note);
                        intent.putExtra("noteId", note.getCid());
                        if (pageMark != null) {
                            intent.putExtra("pageMark", pageMark);
                        }
                        if (cBook != null) {
                            intent.putExtra("cBook", cBook);
                        }
                        if (!TextUtils.isEmpty(other)) {
                            intent.putExtra("other", other);
                        }

                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                        return;
                    } else if (!isPersonGroupDynamic) {
                        // Builds a NoteInfo for list screens from the note, its images and plain
                        // text, and the current account.
                        NoteInfo noteInfo = NoteInfo.convertFromNote(note);
                        ContentItems contentItems = new ContentItems(context);
                        contentItems.setContentText(note.getContent());
                        noteInfo.setImgs(contentItems.getNoteImages());
                        noteInfo.setContent(contentItems.getTxtContentText());
                        noteInfo.setCreaterName(AccountManager.getInstance().getAccount().getName());
                        noteInfo.setCreaterId(AccountManager.getInstance().getAccount().getUid());
                        noteInfo.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());
                        if (noteBook == null) {
                            noteInfo.setOpenedState(0);
                            noteInfo.setNotebookName("根目录");
                        } else {
                            noteInfo.setOpenedState(noteBook.getOpenedState());
                            noteInfo.setNotebookName(noteBook.getName());
                        }
                        // The read count is raised to at least 1.
                        if (noteInfo.getReadPersonCount() <= 0) {
                            noteInfo.setReadPersonCount(1);
                        }
                        // New notes are announced with default permissions: no note delete; reply
                        // delete, add and pin allowed; reply update not allowed.
                        if (!isEditing) {
                            noteInfo.setSchoolname(AccountManager.getInstance().getAccount().getSchoolname());
                            noteInfo.setCreaterPic(AccountManager.getInstance().getAccount().getPic());

                            UserAuth userAuth = new UserAuth();
                            OperationAuth operationAuth = new OperationAuth();
                            operationAuth.setDelete(0);
                            userAuth.setOperationAuth(operationAuth);

                            ReplyAuth replyAuth = new ReplyAuth();
                            replyAuth.setDelete(1);
                            replyAuth.setAdd(1);
                            replyAuth.setTopSet(1);
                            replyAuth.setUpdate(0);
                            userAuth.setReplyAuth(replyAuth);
                            //操作权限.
                            noteInfo.setUserAuth(userAuth);

                            EventBus.getDefault().post(new NoteChangedEvent(noteInfo, true));
                        } else {
                            // Edits are announced only when the editor was opened from a note
                            // folder.
                            if (sourceType == Constants.SOURCE_NOTE_FOLDER) {
                                if (isEditing) {
                                    EventBus.getDefault().post(new NoteChangedEvent(noteInfo, false));
                                }
                            }
                        }
                    } else if (loadType == 3) {
                        Intent intent = new Intent(context, ShowNoteActivity.class);
                        intent.putExtra("noteId", note.getCid());
                        if (noteBook == null) {
                            intent.putExtra("notebookCid", "");
                            intent.putExtra("notebookName", "根目录");
                        } else {
                            intent.putExtra("notebookCid", noteBook.getCid());
                            intent.putExtra("notebookName", noteBook.getName());
                        }
                        startActivity(intent);

                        NoteInfo info = NoteInfo.convertFromNote(note);
                        EventBus.getDefault().post(new NoteChangedEvent(info, true));
                    }

                    if (sourceType == Constants.SOURCE_FORWARD) {
                        ToastUtil.showToast(context, "转发成功");
                    }

                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
                // Non-final saves: auto saves (checkEditStatus true) stay on screen, and draft
                // saves close it.
                if (!saveAndExit) {
                    if (checkEditStatus) {
                        return;
                    }
                    getActivity().finish();
                }
            }
        }.executeOnExecutor(executor);
    }

    private void updateRemindersForAttachments() {
        // Notes with status 5 get no reminder work.
        if (note.getEditStatus() == 5) {
            return;
        }

        List<RemindBean> remindList = new ArrayList<>();
        List<Attachment> attachmentList = note.getAttachment();
        List<Attachment> createdList = new ArrayList<>();

        if (attachmentList != null && !attachmentList.isEmpty()) {
            Attachment attachment;
            String str = null;

            for (Iterator<Attachment> iterator = attachmentList.iterator(); iterator.hasNext(); ) {
                attachment = (Attachment) iterator.next();
                if (attachment.getAttachmentType() == 27) {
                    // The note is serialized into an attachment JSON at most once, on the first
                    // type-27 attachment. If serialization throws, str stays null and the next
                    // type-27 attachment tries again.
                    if (str == null) {
                        NoteInfo noteInfo = NoteInfo.convertFromNote(note);
                        noteInfo.setCreaterId(AccountManager.getInstance().getAccount().getUid());
                        noteInfo.setCreaterName(AccountManager.getInstance().getAccount().getName());
                        noteInfo.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
                        if (noteBook != null) {
                            noteInfo.setNotebookCid(noteBook.getCid());
                            noteInfo.setNotebookName(noteBook.getName());
                        }

                        Attachment noteAttachment = ForwardHelper.createNoteAttachment(getActivity(), noteInfo);
                        try {
                            Gson gson = GsonProvider.getGson();
                            str = !(gson instanceof Gson) ? gson.toJson(noteAttachment) : NBSGsonInstrumentation.toJson((Gson) gson, noteAttachment);
                        } catch (Exception e) {}
                    }

                    AttRemind activity = attachment.getAtt_remind();
                    if (activity == null) {
                        continue;
                    }

                    // A remind id of 0 with a bean means not yet created, so it is collected for
                    // one batch call; a non-zero id updates the existing reminder, keyed by its
                    // creation time.
                    if (activity.getRemindId() == 0) {
                        if (activity.getRemindBean() != null) {
                            createdList.add(attachment);
                            remindList.add(activity.getRemindBean());
                        }
                    } else {
                        // 更新
                        ReminderManager.updateRemind(getActivity(), Long.valueOf(attachment.getAtt_remind()
                                        .getCreatTime()),
                                str);
                    }
                }
            }

            if (!remindList.isEmpty()) {
                // 创建
                List<RemindBean> remindBeans = ReminderManager.createReminds(getActivity(), remindList, str);
                for (Attachment a : createdList) {
                    AttRemind r = a.getAtt_remind();
                    for (RemindBean reminder : remindBeans) {
                        // Created reminders are matched back by identity (==), so only beans that
                        // createReminds returns as the same objects get their id; matched
                        // attachments then drop the bean.
                        if (reminder == r.getRemindBean()) {
                            r.setRemindId(reminder.getId());
                            r.setRemindBean(null);
                        }
                    }
                }
                // The note is stored again before its upload, the ids in its body's annex nodes
                // too, so the server's copy and the next 完成 carry them.
                for (Attachment a : createdList) {
                    if (note.getEditorData() != null) {
                        note.setEditorData(EditorContentManager.getInstance(context).updateAttachmentInContent(note.getEditorData().getId(), a));
                    }
                    noteManager.saveNote(note);
                }
            }
        }
    }

    private void sendRedPacketAttachments() {
        // Sends one request for all type-19 attachments that have a red-packet part; notes without
        // attachments send nothing.
        ArrayList<Attachment> attacments = note.getAttachment();
        if (attacments == null || attacments.isEmpty()) {
            return;
        }
        String url = NoteUrls.getRedPacketAttachUrl();
        RedPaperParam param = new RedPaperParam();
        // Each entry carries the red packet id and a JSON string with the note cid as sid, its
        // title as name and stype 4.
        param.setSid(note.getCid());
        param.setName(note.getNoteTitle(getActivity()));
        param.setStype("4");
        JSONArray ja = new JSONArray();
        AttRedPacket arp = null;
        try {
            for (Attachment att : attacments) {
                if (att.getAttachmentType() == 19 && att.getAtt_red_packet() != null) {
                    arp = att.getAtt_red_packet();
                    JSONObject jo = new JSONObject();
                    jo.put("id", arp.getId());
                    String paramStr = "";
                    try {
                        Gson gson = GsonProvider.getGson();
                        paramStr = !(gson instanceof Gson) ? gson.toJson(param) : NBSGsonInstrumentation.toJson((Gson) gson, param);
                    } catch (Exception e) {}
                    jo.put("attachs", paramStr);
                    ja.put(jo);
                }
            }
            // The array goes out as the form field redpacketAttach; the response reaches an empty
            // callback and is ignored.
            if (ja.length() > 0) {
                List<NameValuePair> attNvps = new ArrayList<>();
                attNvps.add(new BasicNameValuePair("redpacketAttach",
                        !(ja instanceof JSONArray) ? ja.toString() : NBSJSONArrayInstrumentation.toString(ja)));
                PostRequestTask<RedpacketAttchResult> p = new PostRequestTask<>(getActivity(), url, attNvps,
                        RedpacketAttchResult.class, new TaskCallbackAdapter() {}
                );
                p.executeOnExecutor(executor);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles an upload result from the NoteUploader callback or from NoteUploadResultEvent. Only
     * group mode without loadType 3 acts on it; every other mode returns here.
     */
    private void handleSubmitResult(Object result) {
        if (isPersonGroupDynamic && loadType != 3) {
            loadingView.setVisibility(View.GONE);
        } else {
            return;
        }
        if (result == null) {
            return;
        }
        TData response = (TData) result;

        if (isFinishing()) {
            return;
        }

        // A result other than 1 shows the server's message, or a default network message, and
        // leaves the editor open.
        if (response.getResult() != 1) {
            if (TextUtils.isEmpty(response.getErrorMsg())) {
                ToastUtil.showError(context, "您当前网络状态不佳，请稍后再试");
            } else {
                ToastUtil.showError(context, response.getErrorMsg());
            }
            return;
        }

        // Sync notes also report the saved note to noteSyncUrl, which then finishes the screen.
        if (sourceType == Constants.SOURCE_SYNC_NOTE) {
            loadingView.setVisibility(View.VISIBLE);
            submitNoteJson();
            return;
        }

        ToastUtil.showToast(context, getString(R.string.note_endingsuccess));

        // Group mode opens the saved note, unless the editor was started from the menu.
        if (isPersonGroupDynamic && !fromMenu) {
            Intent intent = new Intent(context, ShowNoteActivity.class);
            intent.putExtra("noteId", note.getCid());
            if (noteBook == null) {
                intent.putExtra("notebookCid", "");
                intent.putExtra("notebookName", "根目录");
            } else {
                intent.putExtra("notebookCid", noteBook.getCid());
                intent.putExtra("notebookName", noteBook.getName());
            }
            startActivity(intent);
        }

        if (sourceType == Constants.SOURCE_FORWARD) {
            ToastUtil.showToast(context, "转发成功");
        }

        if (needReturnData) {
            Intent intent = new Intent();
            intent.putExtra("note", note);
            intent.putExtra("noteId", note.getCid());
            if (pageMark != null) {
                intent.putExtra("pageMark", pageMark);
            }
            if (cBook != null) {
                intent.putExtra("cBook", cBook);
            }
            if (!TextUtils.isEmpty(other)) {
                intent.putExtra("other", other);
            }
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }

    }

    /**
     * Posts the form field json, for example {"mark":1,"note":{"nId":..., "uId":..., ...}} for a
     * new note, with mark 2 for an edit. uId is the account puid.
     */
    private void submitNoteJson() {
        List<NameValuePair> params = new ArrayList<>();
        JsonObject json = new JsonObject();
        if (isEditing) {
            json.addProperty("mark", 2);
        } else {
            json.addProperty("mark", 1);
        }
        JsonObject jsonNote = new JsonObject();
        jsonNote.addProperty("nId", note.getCid());
        jsonNote.addProperty("uId", AccountManager.getInstance().getAccount().getPuid());
        jsonNote.addProperty("nTitle", note.getTitle());
        jsonNote.addProperty("uName", AccountManager.getInstance().getAccount().getName());
        jsonNote.addProperty("createdTime", note.getCreateTime());
        jsonNote.addProperty("modifyTime", note.getUpdateTime());
        json.add("note", jsonNote);
        params.add(new BasicNameValuePair("json", json.toString()));
        NoteSyncTask<String> depositedTask = new NoteSyncTask<String>(getActivity(),
                noteSyncUrl, params, String.class, new TaskCallback() {
            @Override
            public void onUpdateProgress(Object arg) {
            }

            @Override
            public void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object r) {
                if (NetworkUtil.isUnavailable(getActivity())) {
                    return;
                }
                loadingView.setVisibility(View.GONE);

                if (r == null) {
                    return;
                }
                TData result = (TData) r;

                // Result 1 finishes with RESULT_OK; any other result shows the error and stays
                // open.
                if (result.getResult() == 1) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    ToastUtil.showError(getActivity(), result.getErrorMsg());
                }
            }
        });
        depositedTask.execute(noteSyncUrl);
    }

    /**
     * Acts only on results for the note being edited. Sync-note results are skipped, because the
     * uploader callback already handles them.
     */
    @Subscribe
    public void refreshNoteList(NoteUploadResultEvent event) {
        String noteId = event.getNoteId();
        Object result = event.getResult();
        if (StringUtil.isEqual(noteId, note.getCid())) {
            if (sourceType != Constants.SOURCE_SYNC_NOTE) {
                handleSubmitResult(result);
            }
        }
    }

    /**
     * Confirming deletes the working copy, and for edits writes originalNote back before
     * finishing; cancelling leaves the editor open.
     */
    public void showDiscardDialog() {
        CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setMessage("是否放弃编辑？");
        dialog.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isEditing) {
                    noteManager.deleteNote(note);
                    noteManager.saveNote(originalNote);
                    getActivity().finish();
                } else {
                    noteManager.deleteNote(note);
                }
                getActivity().finish();
            }
        });
        dialog.show();
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // Always consumes the back key. saveContent(0) leads to handleExitSave, which decides
        // whether the activity finishes.
        hideSoftInput();
        if (editorFragment != null) {
            editorFragment.saveContent(0);
        }
        return true;
    }

    private void initTitle(String title) {
        // 根据传进来的参数决定标题
        if (TextUtils.isEmpty(title)) {
            // 检查是否已选定笔记本，如果已选定笔记本，显示笔记本名
            if (note != null && !TextUtils.isEmpty(note.getNotebookCid())) {
                // Without an explicit title, the passed note's own notebook replaces the argument
                // notebook; new notes keep the argument one.
                noteBook = noteBookManager.getNoteBook(note.getNotebookCid());
            }
            titleBar.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleBar.tvTitle.setTextColor(0xff333333);
            updateFolderTitle();
        } else {
            titleBar.tvTitle.setText(title);
        }
        // The notebook list loads either way, since it sets up the title's icons and click action.
        loadNoteBooks();
    }

    private void updateFolderTitle() {
        if (noteBook == null) {
            titleBar.tvTitle.setText(getString(R.string.comment_root_folder));
        } else {
            titleBar.tvTitle.setText(noteBook.getName());
        }
    }

    private void loadNoteBooks() {
        if (!loadBooksEnabled) {
            return;
        }

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Copies the stored notebooks and puts a root entry first (cid empty, opened state
                // -1) when any exist.
                noteBooks = new ArrayList<>(noteBookManager.getNoteBooks());
                if (noteBooks != null && !noteBooks.isEmpty()) {
                    NoteBook root = new NoteBook();
                    root.setCid("");
                    root.setOpenedState(-1);
                    root.setName(getString(R.string.comment_root_folder));
                    noteBooks.add(0, root);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (NetworkUtil.isUnavailable(context)) {
                    return;
                }

                // With no notebooks the title keeps no icons and no click action.
                if (noteBooks == null || noteBooks.size() <= 0) {
                    return;
                }

                // Notebooks with opened state above 0 get the public icon, all others and the root
                // the plain one.
                if (noteBook != null && noteBook.getOpenedState() > 0) {
                    titleBar.tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0,
                            R.drawable.blue_ic_down, 0);
                } else {
                    titleBar.tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0,
                            R.drawable.blue_ic_down, 0);
                }
                titleBar.tvTitle.setCompoundDrawablePadding(12);
                // From a note folder the title opens the folder popup; from other sources it opens
                // the notebook selector.
                if (sourceType == Constants.SOURCE_NOTE_FOLDER) {
                    titleBar.tvTitle.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            showFolderPopup(v);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                } else {
                    titleBar.tvTitle.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            openNoteBookSelector();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }

                MainManager.getInstance().refreshMenu();
            }
        }.executeOnExecutor(NoteEditFragment.executor);
    }

    private void openNoteBookSelector() {
        NoteFolderHelper.selectNoteBook(getActivity(), "");
    }

    private void showFolderPopup(View v) {
        // The title shows the public icon for opened state above 0, and the plain icon otherwise.
        if (noteBook != null && noteBook.getOpenedState() > 0) {
            titleBar.tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0,
                    R.drawable.blue_ic_down, 0);
        } else {
            titleBar.tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0, R.drawable.blue_ic_down, 0);
        }
        titleBar.tvTitle.setCompoundDrawablePadding(12);

        // With the keyboard up, the popup is shown once the soft input is hidden, via
        // onInputHidden, so the keyboard never overlaps it.
        popupPending = true;

        hideSoftInput();
        if (editorFragment != null) {
            editorFragment.resetFooter();
        }
        // Built once per showing: the dismiss listener clears notebookPicker, which forces a
        // rebuild next time.
        if (notebookPicker == null) {
            notebookPicker = new NoteFolderPopup();
            folderPopup = notebookPicker.create(context);
        }

        notebookPicker.setListener(new NoteFolderPopup.Listener() {
            @Override
            public void onSelectNoteBook() {
                openNoteBookSelector();
            }

            @Override
            public void onSelectGroup() {
                openGroupSelector();
            }

            @Override
            public void onForwardHistorySelected(ForwardHistory forwardFolder) {
                NoteFolderHelper.handleForwardHistory(getActivity(), forwardFolder, new NoteFolderHelper.Callback() {
                    @Override
                    public void onNoteBookSelected(NoteBook folder, boolean selected) {
                        // Cid -1 means root, so noteBook is cleared and the tag set to null; the
                        // popup closes whether or not a folder was picked.
                        if (selected) {
                            if ("-1".equals(folder.getCid())) {
                                noteBook = null;
                            } else {
                                noteBook = folder;
                            }
                            if (noteBook != null) {
                                note.setTag(noteBook.getTag());
                            } else {
                                note.setTag(null);
                            }
                            updateFolderTitle();
                        }
                        folderPopup.dismiss();
                    }

                    @Override
                    public void onGroupSelected(Group group, boolean selected) {
                        folderPopup.dismiss();
                        // Picking a group marks the in-memory note with status 5 and closes the
                        // editor.
                        if (selected) {
                            note.setEditStatus(5);
                            getActivity().finish();
                        }
                    }
                }, true);
            }
        });

        // The picker marks the current folder, with -1 for the root.
        notebookPicker.setSelectedFolder(noteBook == null ? "-1" : noteBook.getCid());
        folderPopup.setOutsideTouchable(true);
        folderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupPending = false;

                if (noteBook != null && noteBook.getOpenedState() > 0) {
                    titleBar.tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0,
                            R.drawable.blue_ic_down, 0);
                } else {
                    titleBar.tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0, R.drawable.blue_ic_down, 0);
                }
                titleBar.tvTitle.setCompoundDrawablePadding(12);
                titleBar.btnRight.setText(getString(R.string.create_group_complete));
                titleBar.btnRight.setTextColor(savedTextColor);
                refreshEditor();
                notebookPicker = null;
            }
        });
        // With the keyboard up, onInputHidden shows the popup later.
        if (!isSoftInputVisible()) {
            showPopup();
        }
    }

    /**
     * Colour of the done button captured just before showPopup turns it blue, restored when the
     * popup is dismissed.
     */
    private int savedTextColor;
    private View loadingView;
    private TextView loadingText;

    public void showPopup() {
        if (folderPopup == null) {
            return;
        }
        // On SDK 24 and 25 the popup is placed by window coordinates just below the title bar: a
        // bar at y 72 with height 144 puts it at y 217. Other versions drop it down from the bar.
        if (Build.VERSION.SDK_INT >= 24 && Build.VERSION.SDK_INT < 26) {
            int[] location = new int[2];
            titleBar.getLocationInWindow(location);
            folderPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, 0,
                    location[1] + titleBar.getHeight() + 1);
        } else {
            folderPopup.showAsDropDown(titleBar);
        }
        // The current colour is saved before the button turns into a blue 收起 label.
        savedTextColor = titleBar.btnRight.getCurrentTextColor();
        titleBar.btnRight.setText("收起");
        titleBar.btnRight.setTextColor(getResources().getColor(R.color.blue_0099ff));
        PopupManager.getInstance().register(folderPopup);
    }

    /**
     * Set when showFolderPopup is called with the keyboard up, and cleared on dismiss.
     */
    private boolean popupPending = false;

    private void openGroupSelector() {
        // The listener is set on the GroupSelector singleton before opening it.
        GroupSelector.getInstance().setListener(groupSelectListener);
        GroupSelector.open(getActivity(), "小组");
    }

    private GroupSelector.OnGroupsSelectedListener groupSelectListener = new GroupSelector.OnGroupsSelectedListener() {
        @Override
        public void onGroupsSelected(List<Group> groups) {
            // Only the first selected group is used, and the list must not be empty. The note is
            // forwarded there, marked status 5, and the editor closes.
            Group group = groups.get(0);
            NoteFolderHelper.forwardToGroup(getActivity(), group);
            note.setEditStatus(5);
            getActivity().finish();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 选择笔记本返回结果
        if (requestCode == 888) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                ArrayList<NoteBook> list = intent.getParcelableArrayListExtra("selectedNotebooks");
                if (list != null && !list.isEmpty()) {
                    NoteBook noteBook = list.get(0);
                    if (TextUtils.equals("-1", noteBook.getCid())) {
                        this.noteBook = null;
                    } else {
                        this.noteBook = noteBook;
                    }
                    if (this.noteBook != null) {
                        // A chosen notebook replaces the note's tag only when its tag is
                        // non-empty; the root clears it to null.
                        if (note != null && !TextUtils.isEmpty(this.noteBook.getTag())) {
                            note.setTag(this.noteBook.getTag());
                        }
                    } else {
                        if (note != null) {
                            note.setTag(null);
                        }
                    }
                    if (this.noteBook != null && this.noteBook.getOpenedState() > 0) {
                        titleBar.tvTitle.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.note_detail_title_public_icon, 0,
                                R.drawable.blue_ic_down, 0);
                    } else {
                        titleBar.tvTitle.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.note_detail_title_icon, 0,
                                R.drawable.blue_ic_down, 0);
                    }
                    titleBar.tvTitle.setCompoundDrawablePadding(12);
                    updateFolderTitle();
                }
            }
            // The editor is refreshed and the popup closed even when the selection was cancelled.
            refreshEditor();
            if (folderPopup != null) {
                folderPopup.dismiss();
            }
        }
    }

    @Override
    public void onMenuStateChanged() {
        // Menu state 0 hides the keyboard after 350 ms and covers the editor with a copy of the
        // title and its icon; any other state hides the cover.
        if (MainManager.getInstance().getMenuState(getActivity()) == 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideSoftInput();
                }
            }, 350);
            coverView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            coverTitle.setText(titleBar.tvTitle.getText());
            if (noteBook != null && noteBook.getOpenedState() > 0) {
                coverTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0,
                        R.drawable.blue_ic_down, 0);
            } else {
                coverTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0, R.drawable.blue_ic_down, 0);
            }
        } else {
            coverView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Stops auto saves, clears the static cid, resets the menu and unregisters the listener,
        // then dismisses open dialogs and releases the recorder before the superclass runs.
        hideSoftInput();
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
        }
        noteId = null;
        coverView.setVisibility(View.GONE);
        MainManager.getInstance().resetMenu(getActivity());
        MainManager.getInstance().setOnMenuStateListener((MainManager.OnMenuStateListener) null);
        if (draftDialog != null && draftDialog.isShowing()) {
            draftDialog.dismiss();
        }
        if (undoDialog != null && undoDialog.isShowing()) {
            undoDialog.dismiss();
        }

        VoiceRecordManager.release();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Only the cover view is registered with this listener.
        if (v == coverView) {
            coverView.setVisibility(View.GONE);
            MainManager.getInstance().resetMenu(getActivity());
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Shared pool for note submits, notebook loading and red-packet posts.
     */
    private static Executor executor = ThreadPools.getExecutor();
}
