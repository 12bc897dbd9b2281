/*
 * Opens the note editor (CreateNoteActivity) or a note chooser popup. Each createNote overload
 * ends in one static createNote, which fetches a notebook from NoteUrls.getNoteBookUrl;
 * fetchNoteAndOpen fetches a JSON payload from NoteUrls.getFetchNoteUrl instead. Both save any
 * notebook they get back through NoteManager and then call startCreateNote, which packs the extras
 * and launches the editor. One static flag is shared by both request paths, so only one of these
 * requests runs at a time across all instances. showNoteChooser builds a popup whose actions
 * either open the editor directly or open NoteChoiceActivity in choice mode.
 */
package com.elnoren.mobile.note.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;

import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.NoteUrls;
import com.elnoren.mobile.app.ActivityUtil;
import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.util.PrefUtil;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.NoteManager;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.NoteChoiceActivity;
import com.elnoren.mobile.note.ui.NotePopupMenu;
import com.elnoren.reader.CBook;
import com.elnoren.reader.epub.mark.PageMark;
import com.fanzhou.common.GsonProvider;
import com.fanzhou.task.DataLoaderTask;
import com.fanzhou.task.TaskCallback;
import com.fanzhou.to.TData;
import com.fanzhou.util.NetworkUtil;
import com.fanzhou.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances only carry a Context for the two instance createNote overloads; every other entry
 * point is static and takes its own Context or Activity.
 */
public class NoteLauncher {

    private NoteManager noteManager;
    /**
     * Context that the instance overloads hand to the static createNote.
     */
    private Context context;

    private DataLoaderTask<NoteBook> bookLoader;

    // true while a notebook request is running
    private static boolean sCreating;

    private static NoteLauncher sInstance;

    public NoteLauncher(Context context) {
        this.context = context;

        this.noteManager = NoteManager.getInstance(this.context);
    }


    /**
     * Packs the arguments into an Intent for CreateNoteActivity and starts it. Null lists, a null
     * pageMark or book, and an empty courseName or content are left out of the intent. noteBook
     * and the boolean flags are always put, so the editor can get a null noteBook extra when no
     * fallback is found. The courseName parameter becomes the "title" extra.
     */
    private static void startCreateNote(Context context, NoteBook noteBook, String releateId,
                                        ArrayList<Attachment> listAttachment, boolean isPersonGroupDynamic, boolean canChangeFolder, boolean isSaveDraft,
                                        boolean isShowSaveDraftPmt, boolean isReadNoteDraft, ArrayList<ForwardPictureInfo> pictureList,
                                        boolean needReturnData, int requestCode, String courseName, String content, PageMark pageMark, CBook book) {
        Intent intent = new Intent(context, CreateNoteActivity.class);

        if(listAttachment != null) {
            intent.putExtra("listAttachment", listAttachment);
        }
        // With no notebook from the server, falls back to the cid saved under
        // sp_new_dynamic_note_book. A value of "-1" yields a new NoteBook with cid set to "-1",
        // any other value is looked up through NoteManager, and an empty preference leaves
        // noteBook null.
        if(noteBook == null){
            String dynamicBookCid = PrefUtil.getString(context,"sp_new_dynamic_note_book","");
            if(!TextUtils.isEmpty(dynamicBookCid)){
                if("-1".equals(dynamicBookCid)){
                    noteBook = new NoteBook();
                    noteBook.setCid("-1");
                }else {
                    noteBook = NoteManager.getInstance(context).getNoteBook(dynamicBookCid);
                }
            }
        }
        intent.putExtra("noteBook", noteBook);
        intent.putExtra("isPersonGroupDynamic", isPersonGroupDynamic);
        intent.putExtra("releateId", releateId);
        intent.putExtra("canChangeFolder", canChangeFolder);
        intent.putExtra("isSaveDraft", isSaveDraft);
        intent.putExtra("isShowSaveDraftPmt", isShowSaveDraftPmt);
        intent.putExtra("isReadNoteDraft", isReadNoteDraft);
        intent.putExtra("needReturnData", needReturnData);
        if(pictureList != null) {
            intent.putExtra("pictureList", pictureList);
        }
        if (!StringUtil.isEmpty(courseName)) {
            intent.putExtra("title", courseName);
        }
        if (!StringUtil.isEmpty(content)) {
            intent.putExtra("content", content);
        }
        if (pageMark != null) {
            intent.putExtra("pageMark", pageMark);
        }
        if (book != null) {
            intent.putExtra("cBook", book);
        }

        // Only an Activity can receive a result, so requestCode is used only on this branch. Any
        // other context starts the editor with startActivity and the requestCode is dropped.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Instance shortcut using the stored context. It requests no result (needReturnData false,
     * requestCode 0) and passes no content, page mark or book. Here courseName only goes into the
     * notebook URL, not into the editor title.
     */
    public void createNote(int type, String releateId, ArrayList<Attachment> listAttachment,
                           boolean isPersonGroupDynamic, boolean canChangeFolder, boolean isSaveDraft,
                           boolean isShowSaveDraftPmt, boolean isReadNoteDraft, ArrayList<ForwardPictureInfo> pictureList,
                           String courseName) {
        createNote(context, type, releateId, listAttachment, isPersonGroupDynamic, canChangeFolder, isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, pictureList, false, 0, null, null, null, courseName);
    }

    /**
     * Same as the overload above but without courseName, so the notebook URL is built with a null
     * course name.
     */
    public void createNote(int type, String releateId, ArrayList<Attachment> listAttachment,
                           boolean isPersonGroupDynamic, boolean canChangeFolder, boolean isSaveDraft,
                           boolean isShowSaveDraftPmt, boolean isReadNoteDraft, ArrayList<ForwardPictureInfo> pictureList) {
        createNote(context, type, releateId, listAttachment, isPersonGroupDynamic, canChangeFolder, isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, pictureList, false, 0, null, null, null, null);
    }

    /**
     * Static form for callers that want a result back; content, page mark, book and courseName are
     * all null.
     */
    public static void createNote(Context context, int type, String releateId, ArrayList<Attachment> listAttachment,
                                  boolean isPersonGroupDynamic, boolean canChangeFolder, boolean isSaveDraft,
                                  boolean isShowSaveDraftPmt, boolean isReadNoteDraft, ArrayList<ForwardPictureInfo> pictureList,
                                  boolean needReturnData, int requestCode) {
        createNote(context, type, releateId, listAttachment, isPersonGroupDynamic, canChangeFolder, isSaveDraft,
                isShowSaveDraftPmt, isReadNoteDraft, pictureList, needReturnData, requestCode, null, null
                , null, null);
    }


    /**
     * Requests the notebook for this note type and opens the editor when the response arrives. If
     * a request from this method or from fetchNoteAndOpen is still running, the call returns at
     * once and nothing opens. The URL gets type as a decimal string, e.g. type 8 becomes "8",
     * along with courseName.
     */
    public static void createNote(final Context context, final int type, final String releateId,
                                  final ArrayList<Attachment> listAttachment, final boolean isPersonGroupDynamic,
                                  final boolean canChangeFolder, final boolean isSaveDraft, final boolean isShowSaveDraftPmt,
                                  final boolean isReadNoteDraft, final ArrayList<ForwardPictureInfo> pictureList,
                                  final boolean needReturnData, final int requestCode, final String content, final PageMark pageMark,
                                  final CBook book, String courseName) {
        if(sCreating) {
            return;
        }
        String url = NoteUrls.getNoteBookUrl(type + "", courseName);
        // Set before the task starts and cleared only in onPostExecute, so every later call is
        // ignored until this callback runs.
        sCreating = true;
        TaskCallback taskCallback = new TaskCallback() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onUpdateProgress(Object object) {
            }

            @Override
            public void onPostExecute(Object object) {
                // Cleared first, so the flag is released on every exit path below, including the
                // early returns.
                sCreating = false;
                // If the calling screen is gone by the time the response arrives, no note screen opens at
                // all.
                if (NetworkUtil.isUnavailable(context)) {
                    // When NetworkUtil reports the network unavailable, the response is dropped
                    // and no editor opens.
                    return;
                }
                if (object == null) {
                    // A null result object also ends here without opening anything.
                    return;
                }

                TData<NoteBook> tData = (TData<NoteBook>) object;
                NoteBook noteBookDraft = null;

                // Only a result code of 1 counts as success. Otherwise noteBookDraft stays null
                // and startCreateNote falls back to the saved preference.
                if (tData.getResult() == 1) {
                    noteBookDraft = tData.getData();
                    if(noteBookDraft != null) {
                        // The returned notebook is stored through NoteManager before the editor is
                        // opened with it.
                        NoteManager.getInstance(context).saveNoteBook(noteBookDraft);
                    }
                }
                // Type 8 gets the attach_note string as the editor title. Every other type passes
                // an empty title, which startCreateNote leaves out of the intent.
                if(type == 8){
                    startCreateNote(context, noteBookDraft, releateId, listAttachment, isPersonGroupDynamic, canChangeFolder,isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, pictureList, needReturnData, requestCode, context.getString(R.string.attach_note), content, pageMark, book);
                }else{
                    startCreateNote(context, noteBookDraft, releateId, listAttachment, isPersonGroupDynamic, canChangeFolder,isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, pictureList, needReturnData, requestCode, "", content, pageMark, book);
                }
            }

        };
        // A new loader is made on each call and parses the response into NoteBook; its callback is
        // the only place this request path clears sCreating.
        DataLoaderTask<NoteBook> bookLoader = new DataLoaderTask<>(context, url,
                NoteBook.class, taskCallback);
        bookLoader.execute(url);
    }

    /**
     * Fetches the note payload for the given object and course and opens the editor, with
     * courseName passed as null.
     */
    public static void createNote(Context context,String objectId, String objectName, String objectType, int courseId , ArrayList<Attachment> listAttachment,
                                  boolean isPersonGroupDynamic, boolean canChangeFolder, boolean isSaveDraft,
                                  boolean isShowSaveDraftPmt, boolean isReadNoteDraft, ArrayList<ForwardPictureInfo> pictureList,
                                  boolean needReturnData, int requestCode, String content, PageMark pageMark, CBook book) {
        fetchNoteAndOpen(context, objectId, objectName, objectType, courseId ,listAttachment, isPersonGroupDynamic, canChangeFolder, isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, pictureList,
                needReturnData, requestCode, content, pageMark, book, null);
    }


    /**
     * Works like the static createNote, but the response is a JSON string that can hold two
     * notebooks. It shares the sCreating flag, so it is skipped while a request from either path
     * runs. releateId is always empty and no title is set.
     */
    public static void fetchNoteAndOpen(final Context context, String objectId, String objectName, String objectType, int courseId , final ArrayList<Attachment> listAttachment,
                                        final boolean isPersonGroupDynamic, final boolean canChangeFolder, final boolean isSaveDraft,
                                        final boolean isShowSaveDraftPmt, final boolean isReadNoteDraft,final ArrayList<ForwardPictureInfo> pictureList,
                                        final boolean needReturnData, final int requestCode, final String content, final PageMark pageMark, final CBook cBook, final String courseName){
        if(sCreating) {
            return;
        }
        String url = NoteUrls.getFetchNoteUrl(objectId, objectName, objectType, courseId, courseName);
        sCreating = true;
        TaskCallback taskCallback = new TaskCallback() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onUpdateProgress(Object object) {
            }

            @Override
            public void onPostExecute(Object object) {
                // Released before any early return, as in createNote.
                sCreating = false;
                if (NetworkUtil.isUnavailable(context)) {
                    return;
                }
                if (object == null) {
                    return;
                }
                // The data is a JSON object string. "readingNotebook" is only saved locally, while
                // "notebook" is saved and also handed to the editor.
                TData<String> tData = (TData<String>) object;
                NoteBook noteBookDraft = null;

                String resultStr;
                if (tData.getResult() == 1) {
                    resultStr = tData.getData();
                    if (!StringUtil.isEmpty(resultStr)) {
                        try {
                            JSONObject mJson = NBSJSONObjectInstrumentation.init(resultStr);
                            String noteBookStr = mJson.optString("notebook");
                            String readNoteBookStr = mJson.optString("readingNotebook");

                            // optString gives an empty string for a missing key, so an absent
                            // reading notebook is skipped.
                            if (!StringUtil.isEmpty(readNoteBookStr)) {
                                Gson gson = GsonProvider.getGson();
                                // When gson is a Gson instance the parse goes through
                                // NBSGsonInstrumentation.fromJson; both branches deserialize into
                                // NoteBook.
                                NoteBook note = (NoteBook) (!(gson instanceof Gson)
                                        ? gson.fromJson(readNoteBookStr, NoteBook.class)
                                        : NBSGsonInstrumentation.fromJson((Gson) gson, readNoteBookStr, NoteBook.class));
                                if(note != null){
                                    NoteManager.getInstance(context).saveNoteBook(note);
                                }
                            }

                            // A missing or empty "notebook" key leaves noteBookDraft null.
                            if (!StringUtil.isEmpty(noteBookStr)) {
                                Gson gson = GsonProvider.getGson();
                                noteBookDraft = (NoteBook) (!(gson instanceof Gson)
                                        ? gson.fromJson(noteBookStr, NoteBook.class)
                                        : NBSGsonInstrumentation.fromJson((Gson) gson, noteBookStr, NoteBook.class));
                                if(noteBookDraft != null){
                                    NoteManager.getInstance(context).saveNoteBook(noteBookDraft);
                                }
                            }

                        } catch (JSONException e) {
                            // A malformed payload is logged and swallowed. noteBookDraft is still
                            // null at this point, and the editor opens anyway.
                            e.printStackTrace();
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Runs whenever a non-null response arrives while the network is available, even
                // if the result code was not 1 or parsing failed. A null noteBookDraft then
                // triggers the preference fallback in startCreateNote.
                startCreateNote(context, noteBookDraft, "", listAttachment, isPersonGroupDynamic, canChangeFolder,isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, pictureList, needReturnData, requestCode, "", content, pageMark, cBook);
            }

        };
        DataLoaderTask<String> bookLoader = new DataLoaderTask<>(context, url,
                String.class, taskCallback);
        bookLoader.execute(url);
    }
    /**
     * Defaults position and limitCount to 0.
     */
    public static void showNoteChooser(final Activity activity, final int createRequestCode, final int chooseRequestCode,
                                       final ArrayList<Note> selectedNotes, final ArrayList<NoteBook> selectedNoteBooks) {
        showNoteChooser(activity, createRequestCode, chooseRequestCode, selectedNotes, selectedNoteBooks, 0);
    }


    /**
     * Defaults limitCount to 0.
     */
    public static void showNoteChooser(final Activity activity, final int createRequestCode, final int chooseRequestCode,
                                       final ArrayList<Note> selectedNotes, final ArrayList<NoteBook> selectedNoteBooks, final int position) {
        showNoteChooser(activity, createRequestCode, chooseRequestCode, selectedNotes, selectedNoteBooks, position, 0);
    }

    /**
     * Shows a popup anchored to the bottom of the activity's decor view, with a create action and
     * a choose action. Each action starts its screen for a result using its own request code.
     */
    public static void showNoteChooser(final Activity activity, final int createRequestCode, final int chooseRequestCode,
                                       final ArrayList<Note> selectedNotes, final ArrayList<NoteBook> selectedNoteBooks, final int position, final int limitCount) {
        // The menu is built on every call with the current activity, so no earlier activity is
        // kept or reused.
        final NotePopupMenu chooserMenu = new NotePopupMenu(activity);
        chooserMenu.setFirstItemText(activity.getResources().getString(R.string.dynamic_my_note));
        chooserMenu.setSecondItemText(activity.getResources().getString(R.string.meeting_write_note));
        chooserMenu
                .setOnMenuItemClickListener(new NotePopupMenu.OnMenuItemClickListener() {
                    @Override
                    public void onCreateNoteClick() { // 写笔记
                        Intent intent = new Intent(activity, CreateNoteActivity.class);
                        NoteBook noteBook = null;
                        // Picks the target notebook like the fallback in startCreateNote. When the
                        // preference is empty, it instead looks up a notebook by one fixed name,
                        // then by a second name if the first gives null, so noteBook can still end
                        // up null.
                        String newDynamicNoteBookCid = PrefUtil.getString(activity,"sp_new_dynamic_note_book","");
                        if(!TextUtils.isEmpty(newDynamicNoteBookCid)){
                            if("-1".equals(newDynamicNoteBookCid)){
                                noteBook = new NoteBook();
                                noteBook.setCid("-1");
                            }else {
                                noteBook = NoteManager.getInstance(activity).getNoteBook(newDynamicNoteBookCid);
                            }
                        }else{
                            noteBook = NoteManager.getInstance(activity).getNoteBookByName(null, "公开笔记");
                            if(noteBook == null){
                                noteBook = NoteManager.getInstance(activity).getNoteBookByName(null, "共享");
                            }
                        }
                        intent.putExtra("noteBook", noteBook);
                        // Unlike startCreateNote, every flag here is fixed to true and isFromMenu
                        // is added; no attachments, pictures or title are passed.
                        intent.putExtra("isSaveDraft", true);
                        intent.putExtra("canChangeFolder", true);
                        intent.putExtra("isShowSaveDraftPmt", true);
                        intent.putExtra("needReturnData", true);
                        intent.putExtra("isPersonGroupDynamic", true);
                        intent.putExtra("isFromMenu", true);
                        activity.startActivityForResult(intent, createRequestCode);
                    }

                    @Override
                    public void onChooseNoteClick() { // 从我的笔记中添加
                        Intent intent = new Intent(activity, NoteChoiceActivity.class);
                        // Passes the current selection so the chooser starts with those notes and
                        // notebooks, and forwards position and limitCount as given; the shorter
                        // overloads default both to 0.
                        intent.putExtra("choiceModel", true);
                        intent.putExtra(Constants.EXTRA_POSITION, position);
                        intent.putParcelableArrayListExtra("listSelectedNote",selectedNotes);
                        intent.putParcelableArrayListExtra("listSelectedNoteBook",selectedNoteBooks);
                        intent.putExtra("limitCount", limitCount);
                        // Goes through ActivityUtil rather than calling the activity directly as
                        // the create action does.
                        ActivityUtil.startActivityForResult(activity, intent, chooseRequestCode);
                    }

                    @Override
                    public void onThirdItemClick() {
                    }

                });
        chooserMenu.showAtLocation(activity.getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);
        // The shown menu is registered with the shared PopupManager instance.
        PopupManager.getInstance().register(chooserMenu);
    }

}
