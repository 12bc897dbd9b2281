/*
 * Hosts a rich-text editor that runs as a web page inside a WebView and drives it through
 * EditorWebBridge. A child EditorFooterFragment supplies the toolbar and panels and reports user
 * choices back through FooterListener. Picker screens return their results to onActivityResult,
 * which turns them into images or attachments inserted into the page. Video and voice upload
 * managers report progress through UploadListener, and those calls are filtered by the id of the
 * current editorData. On save, the page contents are read back into editorData and handed to the
 * EditorCallback. Deferred work runs on delayHandler and on shared executors.
 */
package com.elnoren.mobile.editor.footer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.ResourceUtils;
import com.elnoren.core.util.DimenUtils;
import com.elnoren.core.widget.MessageDialog;
import com.elnoren.mobile.NoteUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.AttRedPacket;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.RedPacketForPay;
import com.elnoren.mobile.chat.manager.UploadListener;
import com.elnoren.mobile.chat.manager.VideoUploadManager;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.chat.ui.MyLocationMapActivity;
import com.elnoren.mobile.chat.ui.RedPaperActivity;
import com.elnoren.mobile.clouddisk.CloudDiskActionListener;
import com.elnoren.mobile.clouddisk.CloudDiskMenu;
import com.elnoren.mobile.clouddisk.CloudFileConverter;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.clouddisk.ui.FileManagerActivity;
import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.downloadspecial.WifiTipDialog;
import com.elnoren.mobile.editor.JsResultCallback;
import com.elnoren.mobile.editor.bean.EditingItemStatus;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.editor.dao.EditorDataDao;
import com.elnoren.mobile.editor.event.ImageCodeEvent;
import com.elnoren.mobile.editor.manager.EditingStatusManager;
import com.elnoren.mobile.editor.manager.EditorContentManager;
import com.elnoren.mobile.editor.manager.EditorUpdateManager;
import com.elnoren.mobile.editor.manager.LiveStatusCache;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.UploadAttachment;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.branch.GroupBranchManager;
import com.elnoren.mobile.group.dao.GalleryImageDao;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.AlbumGalleryActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.live.LiveHelper;
import com.elnoren.mobile.live.LiveStateManager;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.media.MediaFileUtils;
import com.elnoren.mobile.media.VideoRecordLauncher;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.mobile.note.dao.NoteImageDao;
import com.elnoren.mobile.note.event.NoteCopyEvent;
import com.elnoren.mobile.note.ui.MicroCourseSelectActivity;
import com.elnoren.mobile.note.ui.NoteChoiceActivity;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.common.GsonProvider;
import com.fanzhou.common.ImageItem;
import com.fanzhou.common.PreviewConfig;
import com.fanzhou.util.KeyboardUtil;
import com.fanzhou.util.NetworkUtil;
import com.fanzhou.util.ScreenUtils;
import com.fanzhou.util.StringUtil;
import com.fanzhou.util.ToastUtil;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 使用方法：
 * 1、setEditorListener 设置回调
 * 2、renderEditorData 设置数据初始化
 * 3、saveContent数据保存
 * 4、releaseHelper 在销毁时调用
 */
@NBSInstrumented
public class CommonHtmlEditorFragment extends BaseFragment implements
        UploadListener,
        LiveStatusCache.LiveStatusListener,
        EditorFooterFragment.FooterListener,
        EditorJsInterface {

    /**
     * Request codes for startActivityForResult. onActivityResult chooses its branch by comparing
     * the returned code with these constants.
     */
    public static final int REQUEST_NOTE_SELECT = 0xff25;

    public static final int REQUEST_WEB_APP = 0xff28;
    public static final int REQUEST_RESOURCE = 0xff27;
    public static final int REQUEST_RED_PACKET = 0xff42;

    public static final int REQUEST_CHAT_GROUP = 0xff44;

    public static final int REQUEST_ATTACH_PICK = 0xf326;

    private static final int REQUEST_DEFAULT = 0x1869f;
    private static final int REQUEST_ALBUM_PREVIEW = 0xff23;
    private static final int REQUEST_LOCATION = 0xff50;
    private static final int REQUEST_MICRO_COURSE = 0xff51;
    /**
     * 数据结果回调接口
     */
    public interface EditorCallback {

        void onContentCheckStart();

        /**
         * 编辑器数据回调
         */
        void onEditorDataCollected(EditorData data, boolean isRecording, int action);

        void onAttachmentRemoved(Attachment att);

        /**
         * 上传附件回调
         */
        void onUploadAttachment(UploadAttachment attachment);

        void onLoadingStateChanged(boolean isLoading);

        void onRecordFinished();

        void onNonEmptyChanged(boolean isNonEmpty);

        /***
         * 输入框隐藏
         */
        void onInputHidden();

        void onVoiceStateChanged(boolean isNonEmpty);
    }

    /**
     * Both executors come from ThreadPools.getExecutor() and are static, so every editor instance
     * shares them. uploadExecutor runs content processing, image preparation, gallery saves and
     * queued style scripts. taskExecutor runs only the keyboard-wait task in onPanelShown.
     */
    private static Executor uploadExecutor = ThreadPools.getExecutor();

    private static Executor taskExecutor = ThreadPools.getExecutor();

    public static final int REQUEST_CAMERA = 0xf321;
    private static final int REQUEST_PICTURE = 0xf322;

    private static final int REQUEST_FILE_ATTACH = 0xf326;

    private static final int REQUEST_FILE_MANAGER = 0xf327;
    private static final int REQUEST_CLOUD_LIST = 0xf324;
    private static final int REQUEST_CLOUD_DISK = 0xf325;

    /**
     * Set to the editor data id in onActivityCreated and reset to null in onDetach. Because it is
     * static, it holds the id of the most recently created editor across all instances.
     */
    public static String currentEditorId = null;

    private View rootView;
    private LinearLayout containerLayout;
    private WebView webView;
    private EditorWebBridge jsBridge;

    /**
     * Obtained in onActivityCreated and closed only by releaseHelper.
     */
    private EditorDataDao editorHelper;
    /**
     * Created in onAttach and keyed by attachment cid. It feeds live-status updates to
     * onStatusChanged and answers getLiveStatus. It is cleared and detached in onDetach.
     */
    private LiveStatusCache contentManager;

    private EditorCallback listener;

    /**
     * The editor's working data. renderEditorData replaces it, and fetchEditorContents fills it
     * from the page. Its id is attached to every upload started here and is compared in each
     * upload callback.
     */
    private EditorData editorData;
    /**
     * The note passed in through the arguments, or null. renderEditorData reads its images so the
     * page can show them with the body.
     */
    private Note note;

    public View loadingView;
    private TextView uploadingText;

    private MessageDialog voiceTitleDialog;
    private boolean initialized = false;
    protected Handler mainHandler = new Handler();
    /**
     * Bound to the looper of the thread that constructed the fragment. Bridge callbacks, selection
     * restores and timed keyboard and layout steps are posted here so they run on that thread in a
     * set order.
     */
    private Handler delayHandler = new Handler();
    /**
     * Child fragment in R.id.fl_footer. It is looked up or created in onActivityCreated, and most
     * panel and style calls go through it.
     */
    private EditorFooterFragment footerFragment;

    /**
     * Updated on every layout change.
     */
    private int viewHeight = 0;

    public CommonHtmlEditorFragment() {
    }

    /**
     * Stores the note in the arguments Bundle under "editorData", so it survives recreation
     * through the no-argument constructor. onActivityCreated reads it back from there.
     */
    @SuppressLint("ValidFragment")
    public CommonHtmlEditorFragment(Note note) {
        Bundle args = new Bundle();
        args.putParcelable("editorData", note);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_common_html_editor, null);
        // Resolves the web view, loading view, uploading label and container before any lifecycle
        // step that uses them.
        initViews(rootView);
        return rootView;
    }

    private void initViews(View view) {
        webView = (WebView) view.findViewById(R.id.wv_editor);
        loadingView = view.findViewById(R.id.viewLoading);
        uploadingText = (TextView) view.findViewById(R.id.tvUploading);
        containerLayout = (LinearLayout) view.findViewById(R.id.ll_container);
        // Hidden until onToolbarAction sets a new visibility. onAttachmentSelected hides it again.
        uploadingText.setVisibility(View.GONE);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Records the new height before the base class handles the same change.
        viewHeight = bottom - top;
        super.onLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created here, before onActivityCreated, so renderEditorData and insertAttachments can
        // subscribe attachments as soon as the page loads.
        contentManager = new LiveStatusCache(context);
        contentManager.setListener(this);
        // Registers the @Subscribe handlers existCopy and onUpdateImageCode. onDetach unregisters
        // them to match.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // JavaScript and the dialog hooks are set up before the bridge is built and before the
        // page URL is loaded at the end of this method.
        setupWebView();
        jsBridge = new EditorWebBridge(webView);
        jsBridge.setListener(this);

        editorHelper = EditorDataDao.getInstance(getContext());
        // Reuses a footer that the child manager restored after recreation, so a second one is not
        // added on top of it.
        footerFragment = (EditorFooterFragment) getChildFragmentManager().findFragmentById(R.id.fl_footer);
        if (footerFragment == null) {
            footerFragment = new EditorFooterFragment();
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_footer, footerFragment)
                    .commitAllowingStateLoss();
        }
        // The listener is set on the found or new footer alike. Its callbacks land in the
        // FooterListener methods of this class.
        footerFragment.setListener(this);

        // temp stays null unless the note carries editor data. A fresh editor therefore gets a new
        // random id and renders nothing when the page finishes.
        EditorData temp = null;
        Bundle args = getArguments();
        if (args != null) {
            note = (Note) args.getParcelable("editorData");
            if (note != null) {
                temp = editorData = note.getEditorData();
            }
            if (editorData == null) {
                editorData = new EditorData();
                editorData.setId(UUID.randomUUID().toString());
            }
        } else {
            editorData = new EditorData();
            editorData.setId(UUID.randomUUID().toString());
        }

        // Published before the footer gets its draft text, so the same id is used by both.
        currentEditorId = editorData.getId();
        footerFragment.setDraftText(currentEditorId);

        // Captured as a final copy so the page-finished callback can render it.
        final EditorData initialData = temp;
        NBSWebViewClient wv = new NBSWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs on each finished load of the web view, so the initial data is processed and
                // rendered again if the page reloads.
                if (initialData != null) {
                    loadEditorContent(initialData);
                }
            }
        };
        // The client is installed before loadUrl, so the first page-finished event is not missed.
        NBSWebLoadInstrument.setWebViewClient(webView, wv);

        webView.loadUrl(EditorUpdateManager.getInstance(getContext()).getEditorUrl());
        // Registers with the shared upload managers. Callbacks for other editors are dropped by
        // the id check in each UploadListener method.
        VideoUploadManager.getInstance(getContext()).addListener(this);
        VoiceUploadManager.getInstance(getContext()).addListener(this);
    }

    /**
     * Processes the content off the main thread through EditorContentManager, then renders it on
     * the main thread in onPostExecute. The initial data object is mutated in place.
     */
    private void loadEditorContent(final EditorData tempData) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (tempData != null) {
                    // An empty result from processContent leaves the original content unchanged.
                    String result = EditorContentManager.getInstance(getContext()).processContent(tempData);
                    if (!StringUtil.isEmpty(result)) {
                        tempData.setContent(result);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (tempData != null) {
                    renderEditorData(tempData);
                }
            }
        };
        task.executeOnExecutor(uploadExecutor);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the listener registrations made in onActivityCreated and onAttach, and resets the
        // shared editing status so the next editor starts clean.
        VideoUploadManager.getInstance(getContext()).removeListener(this);
        VoiceUploadManager.getInstance(getContext()).removeListener(this);

        currentEditorId = null;

        contentManager.clear();
        contentManager.setListener(null);
        EditingStatusManager.getInstance(getContext()).reset();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void existCopy(NoteCopyEvent event) {
        if (isResumed()) {
            restoreEditorRange();
        }
    }

    /**
     * Enables JavaScript and routes the page's alert and confirm calls to native MessageDialogs.
     */
    private void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                new MessageDialog(getContext())
                        .setMessage(message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                                dialog.dismiss();
                            }
                        })
                        .show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                String okStr = null;
                String cancelStr = null;
                try {
                    // If the text is not JSON, the exception leaves message as it was and both
                    // labels null, so the dialog shows the raw text with the default labels.
                    JSONObject jsobj = NBSJSONObjectInstrumentation.init(message);
                    message = jsobj.optString("message");
                    okStr = jsobj.optString("btnOk");
                    cancelStr = jsobj.optString("btnCancel");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // optString yields an empty string for a missing key. A blank label therefore
                // falls back to the localized OK or Cancel.
                if (StringUtil.isBlank(okStr))
                    okStr = getString(R.string.ok);
                if (StringUtil.isBlank(cancelStr))
                    cancelStr = getString(R.string.cancel);

                Context context = getContext();
                MessageDialog md = new MessageDialog(context)
                        .setMessage(message)
                        .setPositiveButton(okStr, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(cancelStr, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                                dialog.dismiss();
                            }
                        });
                md.show();
                return true;
            }
        });
    }

    @Override
    public void onResourceAction(int resId, boolean uploadOriginal) {
        if (resId == R.string.attach_take_pic) {
            openCamera();
        } else if (resId == R.string.attach_picture) {
            openAlbum();
        } else if (resId == R.string.attach_note) {
            openNoteSelector();
        } else if (resId == R.string.attach_grouplist) {
            openGroupList();
        } else if (resId == R.string.attach_video) {
            VideoRecordLauncher.launch(activity);
        } else if (resId == R.string.attach_qa) {
            openQa();
        } else if (resId == R.string.attach_my) {
            openMyResources();
        } else if (resId == R.string.attach_red_packet) {
            openRedPacket();
        } else if (resId == R.string.attach_chat_group) {
            openChatGroups();
        } else if (resId == R.string.attach_yun_pan) {
            openCloudDisk();
        } else if (resId == R.string.attach_file) {
            openFileAttach();
        } else if (resId == R.string.attach_live) {
            openLive();
        } else if (resId == R.string.attach_location) {
            openLocationPicker();
        } else if (resId == R.string.attach_linker) {
            openNoteLinker();
        } else if (resId == R.string.attach_microcourse) {
            openMicroCourse();
        } else if (resId == R.string.attach_grade) {
            openGradePage();
        }
    }

    /**
     * The result arrives under REQUEST_WEB_APP, where any returned attachmentList is inserted.
     */
    protected void openGradePage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl("http://learn.example/newGrade/createGrade?&appType=5");
        params.setUseClientTool(1);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_APP);
    }

    @Override
    public void onTextChanged2(String content) {
        addImageFromPath(content);
    }

    private void addImageFromPath(String imagePath) {
        // Does nothing if NoteImageDao already has a record for this path.
        NoteImage image = NoteImageDao.getInstance(activity).findByLocalPath(imagePath);
        if (image == null) {
            ImageItem it = new ImageItem();
            it.setImagePath(imagePath);
            List<ImageItem> itemList = new ArrayList<>();
            itemList.add(it);
            uploadImages(itemList);
        }
    }

    @Override
    public void onToolbarAction(int visibility) {
        uploadingText.setVisibility(visibility);
    }

    @Override
    public void onAttachmentSelected(Attachment att) {
        uploadingText.setVisibility(View.GONE);

        UploadAttachment uploadAttachment = new UploadAttachment();
        uploadAttachment.setAttachment(att);
        uploadAttachment.setAttachmentType(26);
        uploadAttachment.setId(editorData.getId());
        uploadAttachment.setFrom(Constants.SOURCE_EDITOR);
        if (att != null) {
            ArrayList<Attachment> attachmentList = new ArrayList<>();
            attachmentList.add(att);
            // Replaces the whole attachment list of editorData with a one-element list rather than
            // appending to it.
            editorData.setAttachmentList(attachmentList);

            insertAttachment(att);
        }

        if (listener != null) {
            listener.onUploadAttachment(uploadAttachment);
        }
    }

    @Override
    public void onVoiceActiveChanged(boolean isActive) {
        if (listener != null) {
            listener.onVoiceStateChanged(isActive);
        }
    }

    @Override
    public void checkContent() {
        if (listener != null) {
            listener.onContentCheckStart();
            if (jsBridge != null) {
                jsBridge.getAllData(new JsResultCallback() {
                    @Override
                    public void onResults(String... result) {
                        // 标题或正文非空
                        if (result != null && (!StringUtil.isEmpty(result[0]) || !StringUtil.isEmpty(result[1]))) {
                            listener.onVoiceStateChanged(true);
                            return;
                        }
                        listener.onVoiceStateChanged(false);
                    }

                    @Override
                    public void onResult(String result) {
                    }

                    @Override
                    public boolean isMultiResult() {
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public void onPanelShown() {
        // With a fixed height, the web view keeps its size while the keyboard closes and the panel
        // opens.
        lockWebViewHeight();
        KeyboardUtil.hideSoftInput(getActivity(), webView);

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // 等待软键盘收起
                boolean close = false;
                // Polls every 100 ms for at most 20 rounds, so up to 2 seconds. Once the keyboard
                // is gone it waits another 200 ms. If the keyboard never closes, it waits 100 ms
                // more after the loop.
                for (int i = 0; i < 20; i++) {
                    SystemClock.sleep(100);
                    if (!isSoftInputVisible()) {
                        SystemClock.sleep(200);
                        close = true;
                        break;
                    }
                }

                if (!close) {
                    SystemClock.sleep(100);
                }
                // Runs unlockWebViewWeight on the main thread through onProgressUpdate. The 50 ms
                // sleep that follows lets that relayout happen before the scroll in onPostExecute.
                publishProgress();
                SystemClock.sleep(50);
                return null;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                unlockWebViewWeight();
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                jsBridge.scrollToCursor();
            }

        };

        task.executeOnExecutor(taskExecutor);
    }

    @Override
    public void onMenuAction(final int action) {
        jsBridge.restoreRangeText(new JsResultCallback() {
            @Override
            public void onResult(final String result) {
                // The bridge callback is posted to delayHandler so the style change and footer
                // reset run on the handler's thread.
                delayHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!StringUtil.isEmpty(result))
                            applyRichTextStyle(action, true);
                        else
                            applyRichTextStyle(action, false);
                    }
                });
            }
        });
    }

    @Override
    public void onAttachmentRemoved(Attachment attachment) {
        if (listener != null) {
            listener.onAttachmentRemoved(attachment);
        }
    }

    @Override
    public void onCheckboxToggled(boolean on) {

    }

    @Override
    public void setPanelHeight(int height) {

    }

    @Override
    public void finishEditing() {

    }

    // 处理：加粗、下划线、文字颜色、文字大小、斜体
    private void applyRichTextStyle(int action, boolean rangeTextNotEmpty) {
        // Flags such as bold are toggled from the current status, so a second bold action turns it
        // off again. Justify, indent and list changes run their scripts directly, whatever the
        // selection.
        EditingStatusManager manager = EditingStatusManager.getInstance(getContext());
        EditingItemStatus status = manager.getCurrentStatus();
        String query = null;
        if (action == R.string.note_richtext_bold) {
            query = manager.applyBold(!status.isBold());
        } else if (action == R.string.note_richtext_underline) {
            query = manager.applyUnderline(!status.isUnderline());
        } else if (action == R.string.note_richtext_italic) {
            query = manager.applyItalic(!status.isItalic());
        } else if (action == R.string.note_richtext_line_middleline) {
            query = manager.applyStrikeThrough(!status.isStrikeThrough());
        } else if (action == R.string.note_richtext_highlight) {
            query = manager.applyHighlight(!status.isHighlight());
        } else if (action == R.string.note_richtext_toleft) {
            // Justify values 0, 1 and 2 correspond to the left, center and right branches. The
            // manager is updated alongside the direct script.
            manager.applyJustify(0);
            jsBridge.executeJs("zss_editor.setJustifyLeft()");
        } else if (action == R.string.note_richtext_middle) {
            manager.applyJustify(1);
            jsBridge.executeJs("zss_editor.setJustifyCenter()");
        } else if (action == R.string.note_richtext_toright) {
            manager.applyJustify(2);
            jsBridge.executeJs("zss_editor.setJustifyRight()");
        } else if (action == R.string.note_richtext_line_toright) {
            jsBridge.executeJs("zss_editor.setIndent()");
        } else if (action == R.string.note_richtext_line_toleft) {
            jsBridge.executeJs("zss_editor.setOutdent()");
        } else if (action == R.string.note_richtext_font_a1) {
            // Font size levels 0 to 3 follow the a1 to a4 actions. Colors use indices 1 to 5 in
            // the order red, yellow, green, purple, gray, with black at 0.
            query = manager.applyFontSize(0);
        } else if (action == R.string.note_richtext_font_a2) {
            query = manager.applyFontSize(1);
        } else if (action == R.string.note_richtext_font_a3) {
            query = manager.applyFontSize(2);
        } else if (action == R.string.note_richtext_font_a4) {
            query = manager.applyFontSize(3);
        } else if (action == R.string.note_richtext_red) {
            query = manager.applyTextColor(1);
        } else if (action == R.string.note_richtext_yellow) {
            query = manager.applyTextColor(2);
        } else if (action == R.string.note_richtext_green) {
            query = manager.applyTextColor(3);
        } else if (action == R.string.note_richtext_purple) {
            query = manager.applyTextColor(4);
        } else if (action == R.string.note_richtext_gray) {
            query = manager.applyTextColor(5);
        } else if (action == R.string.note_richtext_black) {
            query = manager.applyTextColor(0);
        }
        // The script returned by the manager runs here only when text is selected. Otherwise it is
        // not executed now; runQueuedScripts later runs whatever collectChanges hands back when
        // the keyboard shows.
        if (rangeTextNotEmpty && !StringUtil.isEmpty(query)) {
            jsBridge.executeJs(query);
        }
        // The footer's style state is reset after every action, whether or not a script ran.
        if (footerFragment != null) {
            footerFragment.resetStyle();
        }
    }

    private void openLocationPicker() {
        // The result returns under REQUEST_LOCATION, and each attachment in the list is inserted
        // one by one.
        Intent intent = new Intent(activity, MyLocationMapActivity.class);
        startActivityForResult(intent, REQUEST_LOCATION);
    }

    private void openCamera() {
        // Stops with a toast unless external storage reports MEDIA_MOUNTED, and hides the keyboard
        // before the camera opens.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(getActivity(), R.string.msg_no_sdcard);
            return;
        }

        hideSoftInput();

        JCameraConfig.Builder builder = new JCameraConfig.Builder();
        // Allows up to nine captures and video recording. When a voice call is active, the camera
        // gets block code 257 and a message so it can refuse.
        builder.setMaxCount(9);
        builder.setAllowVideo(true);

        boolean isVoiceCalling = VoiceCallManager.isCalling();
        if (isVoiceCalling) {
            builder.setBlockCode(257);
            builder.setBlockMessage("正在语音通话，请稍后再试");
        }
        JCameraActivity.start(getActivity(), builder.build(), REQUEST_CAMERA);
    }

    /**
     * Static and not final, unlike the other request codes.
     */
    private static int REQUEST_LINKER = 0xff37;

    private void openNoteLinker() {
        startActivityForResult(new Intent(activity, NoteLinkerActivity.class), REQUEST_LINKER);
    }

    private void openMicroCourse() {
        // Opens the course picker in choice mode with empty preselection lists. Results come back
        // under REQUEST_MICRO_COURSE.
        Intent intent = new Intent(activity, MicroCourseSelectActivity.class);
        intent.putExtra("choiceModel", true);
        intent.putExtra("mSelectedFixedItemList", new ArrayList());
        intent.putExtra("selectedItems", new ArrayList());
        startActivityForResult(intent, REQUEST_MICRO_COURSE);
    }

    protected void openNoteSelector() {
        Intent intent = new Intent(getActivity(), NoteChoiceActivity.class);
        intent.putExtra("choiceModel", true);
        startActivityForResult(intent, REQUEST_NOTE_SELECT);
    }

    protected void openMyResources() {
        // createIntent may return null, in which case no screen is opened.
        Intent intent = ResourceSelectorFragment.createIntent(getActivity(),
                ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT.ordinal(), true, null, null, 0, false);
        if (intent != null)
            startActivityForResult(intent, REQUEST_RESOURCE);
    }

    protected void openGroupList() {
        // The listener is set on the GroupBranchManager singleton before selection starts, so the
        // chosen groups arrive through groupListCallback instead of onActivityResult.
        GroupBranchManager.getInstance().setListener(groupListCallback);
        GroupBranchManager.startGroupSelect(getActivity());
    }

    protected void openLive() {
        // With a live session in progress, its room is reopened. Otherwise a voice call blocks
        // starting a new live, and the app page from NoteUrls opens in the web viewer.
        if (LiveStateManager.isLiving()) {
            LiveHelper.openLiveRoom(activity);
        } else {
            boolean voiceCalling = VoiceCallManager.isCalling();
            if (voiceCalling) {
                ToastUtil.showToast(getContext(), "正在语音通话，请稍后再试");
                return;
            }

            String url = NoteUrls.getAppUrl(activity, 2);
            WebViewerParams params = new WebViewerParams();
            params.setUrl(url);
            params.setUseClientTool(1);
            Intent intent = new Intent(activity, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivityForResult(intent, REQUEST_WEB_APP);
        }
    }

    protected void openQa() {
        WebViewerParams params = new WebViewerParams();
        // Results come back under the shared REQUEST_WEB_APP code.
        params.setUrl(NoteUrls.getModuleUrl(activity, 5));
        params.setUseClientTool(1);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_APP);
    }

    private void openAlbum() {
        // Opens the album with no preselected images, up to nine images, and the original-image
        // option enabled.
        Intent intent = new Intent();
        intent.setClass(getActivity(), AlbumActivity.class);
        intent.putExtra("selectedBmp", new ArrayList<ImageItem>());
        intent.putExtra("canChooseOriginalImg", 1);
        intent.putExtra("imgMaxSize", 9);
        // This is started from the host activity, not the fragment. Its REQUEST_PICTURE result
        // reaches onActivityResult here only if that activity passes it on.
        getActivity().startActivityForResult(intent, REQUEST_PICTURE);
    }

    protected void openRedPacket() {
        // Opens the red packet screen with type "4" and the red-packet source flag. The result is
        // handled under REQUEST_RED_PACKET.
        Intent intent = new Intent(getContext(), RedPaperActivity.class);
        RedPaperParam redPaperParam = new RedPaperParam();
        redPaperParam.setStype("4");
        intent.putExtra("attachs", redPaperParam);
        intent.putExtra(Constants.EXTRA_SOURCE, Constants.SOURCE_RED_PACKET);
        startActivityForResult(intent, REQUEST_RED_PACKET);
    }

    protected void openChatGroups() {
        Intent intent = new Intent(getContext(), MyChatGroupsActivity.class);
        intent.putExtra(Constants.EXTRA_SOURCE, Constants.SOURCE_CHAT_GROUP);
        intent.putExtra("choiceModel", true);
        startActivityForResult(intent, REQUEST_CHAT_GROUP);
    }

    private void openCloudDisk() {
        // Opens the cloud file list with no preselected files. The selection returns under
        // REQUEST_CLOUD_LIST.
        ArrayList<String> files = new ArrayList<>();
        CloudFileListActivity.start(getContext(), 1, 0, 0, files, REQUEST_CLOUD_LIST);
    }

    private void openFileAttach() {
        // Shows a menu anchored to the root view with three routes: cloud list, cloud web page, or
        // local file manager. Each route has its own request code.
        CloudDiskMenu menu = new CloudDiskMenu(getContext(), webView.getRootView());
        menu.setCancelable(true);
        menu.setMode(1);
        menu.setCallback(new CloudDiskActionListener() {
            @Override
            public void onOpenCloudDisk() {
                openCloudDisk();
            }

            @Override
            public void onOpenCloudWebPage() {
                openCloudWebPage();
            }

            @Override
            public void onOpenFileManager() {
                openFileManager();
            }
        });
        menu.show();
    }

    private void openCloudWebPage() {
        // The web page returns a string in the "value" extra. onActivityResult converts it into
        // cloud files for the current account.
        WebViewerParams params = new WebViewerParams();
        params.setUrl(NoteUrls.getCloudUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CLOUD_DISK);
    }

    private void openFileManager() {
        // Opens the file manager in mode 2 with the "/Upload-Files" destination. The picks come
        // back under REQUEST_FILE_MANAGER.
        Intent intent = new Intent(getContext(), FileManagerActivity.class);
        intent.putExtra("destination", "/Upload-Files");
        intent.putExtra("mode", 2);
        startActivityForResult(intent, REQUEST_FILE_MANAGER);
    }

    private void updateContentState() {
        // A non-empty title is checked first, then the content. Either one passes true to
        // setHasContent, and false is passed only when both are empty.
        if (!TextUtils.isEmpty(editorData.getTitle())) {
            setHasContent(true);
            return;
        }

        if (!TextUtils.isEmpty(editorData.getContent())) {
            setHasContent(true);
            return;
        }

        setHasContent(false);
    }

    /**
     * Receives the groups from GroupBranchManager and inserts each as an attachment.
     */
    private GroupBranchManager.GroupSelectListener groupListCallback = new GroupBranchManager.GroupSelectListener() {
        @Override
        public void onGroupsSelected(List<Group> groupList) {
            ArrayList<Group> temp = new ArrayList<Group>();
            temp.addAll(groupList);
            // The list is copied before it is cleared, so the caller's list ends up empty while
            // the copy is inserted.
            groupList.clear();
            insertGroups(temp);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Collects images from both the camera and album branches, so they share the single upload
        // call below.
        List<ImageItem> selected = new ArrayList<>();

        if (requestCode == REQUEST_CAMERA || requestCode == REQUEST_PICTURE) {

            if (requestCode == REQUEST_CAMERA) {
                if (resultCode == Activity.RESULT_OK) {
                    JCameraResult result = data.getParcelableExtra("data");
                    if (result == null) return;
                    int mode = result.getOptMode();
                    // Mode 1 returns image Uris, each turned into an ImageItem from its path. Mode
                    // 2 returns one video Uri, which is uploaded as a video.
                    if (mode == 1) {
                        List<Uri> uriList = result.getImageUris();

                        if (uriList == null || uriList.isEmpty())
                            return;
                        for (Uri uri : uriList) {
                            String imagePath = uri.getPath();
                            ImageItem imageItem = new ImageItem();
                            imageItem.setImagePath(imagePath);
                            selected.add(imageItem);
                        }

                        // 将文件保存到相册目录中
                        File file = new File(uriList.get(uriList.size() - 1).getSchemeSpecificPart());
                        saveImageToGallery(file);
                    } else if (mode == 2) {
                        uploadVideo(result.getVideoUri());
                    }
                }
            } else if (requestCode == REQUEST_PICTURE) {
                if (resultCode == Activity.RESULT_OK) {
                    selected = (List<ImageItem>) data.getSerializableExtra("selectedBmp");
                }
            }

            // Covers a cancelled result, an empty capture, and an album result without the extra.
            if (selected == null || selected.isEmpty()) {
                return;
            }

            uploadImages(selected);
        } else if (requestCode == REQUEST_CLOUD_LIST) {//云盘列表
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The selected cloud files sit in a Bundle under "data", which may be missing.
                Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {
                    ArrayList<CloudDiskFile1> list = bundle.getParcelableArrayList("selectedCloudList");
                    insertCloudFiles(list);
                }
            }
        } else if (requestCode == REQUEST_CLOUD_DISK) {//云网页
            if (resultCode == Activity.RESULT_OK && data != null) {
                String v = data.getStringExtra("value");
                Account act = AccountManager.getInstance().getAccount();
                insertCloudFiles(CloudFileConverter.toCloudFiles(v, act));
            }
        } else if (requestCode == REQUEST_FILE_MANAGER) {//文件管理列表
            if (resultCode == Activity.RESULT_OK && data != null) {
                // An empty or missing list shows a failure toast instead of inserting anything.
                ArrayList list = data.getParcelableArrayListExtra("data");
                if (list != null && !list.isEmpty()) {
                    List<Attachment> attachments = CloudFileConverter.toAttachments(list);
                    insertAttachments(attachments);
                } else {
                    ToastUtil.showToast(getContext(), "选择文件失败!");
                }
            }
        } else if (requestCode == REQUEST_RESOURCE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {
                    ArrayList<Resource> selectedResource = bundle.getParcelableArrayList("selectedResource");
                    insertResources(selectedResource);
                }
            }
        } else if (requestCode == REQUEST_NOTE_SELECT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<NoteBook> selectedNoteBook = data.getParcelableArrayListExtra("listSelectedNoteBook");
                ArrayList<Note> selectedNote = data.getParcelableArrayListExtra("listSelectedNote");
                insertNotes(selectedNoteBook, selectedNote);
            }
        } else if (requestCode == REQUEST_WEB_APP) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<Attachment> list = data.getParcelableArrayListExtra("attachmentList");
                insertAttachments(list);
            }
        } else if (requestCode == REQUEST_RED_PACKET) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The red packet's params string is URL-decoded as UTF-8 before insertion. If
                // decoding fails, the attachment is still inserted with its params unchanged.
                Attachment attachment = data.getParcelableExtra("attachment");
                if (attachment != null) {
                    AttRedPacket attRedPacket = attachment.getAtt_red_packet();
                    if (attRedPacket != null && attRedPacket instanceof RedPacketForPay) {
                        RedPacketForPay redPacketForPay = (RedPacketForPay) attRedPacket;
                        try {
                            String params = URLDecoder.decode(redPacketForPay.getParams(), "UTF-8");
                            redPacketForPay.setParams(params);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    insertAttachment(attachment);
                }
            }
        } else if (requestCode == REQUEST_CHAT_GROUP) {
            // Returns before the result code is checked, so a missing data Intent ends handling
            // here.
            if (data == null) return;
            if (resultCode == Activity.RESULT_OK) {
                List<ConversationInfo> list = data.getParcelableArrayListExtra("selectedItems");
                if (list != null)
                    insertChatConversations(list);
            }
        } else if (requestCode == 65331) {
            // Two unnamed codes that both end in uploadVideo. The first reads the Uri from the
            // Intent data, the second parses the "video_uri" string extra.
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                uploadVideo(uri);
            }
        } else if (requestCode == 65332) {
            if (resultCode == Activity.RESULT_OK) {
                String path = data.getStringExtra("video_uri");
                Uri uri = Uri.parse(path);
                uploadVideo(uri);
            }
        } else if (requestCode == REQUEST_ATTACH_PICK) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Inserts the single returned attachment. A null extra still restores the
                // selection.
                Attachment attachment = data.getParcelableExtra("attachment");
                insertAttachment(attachment);
            }
        } else if (requestCode == REQUEST_LOCATION) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Location and micro-course results both carry an "attachmentList", which is
                // inserted one item at a time.
                ArrayList<Attachment> list = data.getParcelableArrayListExtra("attachmentList");
                if (list != null && !list.isEmpty()) {
                    for (Attachment att : list) {
                        insertAttachment(att);
                    }
                }
            }
        } else if (requestCode == REQUEST_LINKER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Builds a web-page attachment from the linker's extras.
                insertLinkerPage(data);
            }
        } else if (requestCode == REQUEST_MICRO_COURSE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<Attachment> list = data.getParcelableArrayListExtra("attachmentList");
                if (list != null && !list.isEmpty()) {
                    for (Attachment att : list) {
                        insertAttachment(att);
                    }
                }
            }
        } else if (requestCode == REQUEST_ALBUM_PREVIEW) {
            // The album preview started in previewImages returns the edited list of images here.
            if (resultCode == Activity.RESULT_OK) {
                // 替换图片
                List<ImageItem> images = (List<ImageItem>) data.getSerializableExtra("selectedBmp");
                if (images == null || images.isEmpty()) return;
                replaceImageResults(images);
            }
        }
    }

    private void replaceImageResults(List<ImageItem> images) {
        // Applies each preview edit to the page by image position. Items without a result are
        // skipped.
        for (ImageItem image : images) {
            if (image.getResult() == null) continue;

            // Opt 1 removes the image at its position. Opt 2 swaps in the local file at the same
            // position under a fresh code; other opt values are ignored.
            if (image.getResult().getOpt() == 1) {
                if (jsBridge != null)
                    jsBridge.removeImage(image.getResult().getPosition());
                Log.i("HtmlEditor", "已删除的图片：" + image.getResult().getPosition() + "，" + image.getResult().getUrl());
            } else if (image.getResult().getOpt() == 2) {
                String path = image.getImagePath();
                if (StringUtil.isBlank(path)) continue;

                if (jsBridge != null) {
                    // The new code is saved in NoteImageDao with the local path before the page is
                    // told, so later lookups by path find the replacement.
                    String newCode = UUID.randomUUID().toString();
                    NoteImage noteImage = new NoteImage();
                    noteImage.setCode(newCode);
                    noteImage.setLocalPath(path);
                    NoteImageDao.getInstance(getContext()).update(noteImage);
                    Uri uri = Uri.fromFile(new File(path));
                    jsBridge.updateImage(uri.toString(), noteImage.getCode(), image.getResult().getPosition());
                }

                Log.i("HtmlEditor", "已替换的图片：" + image.getResult().getPosition() + "，" + path);
            }
        }
    }

    /**
     * Copies title, text, image and link URL from the linker result into an AttWebPage, and
     * inserts it as attachment type 25.
     */
    private void insertLinkerPage(Intent data) {
        String title = data.getStringExtra("title");
        String text = data.getStringExtra("text");
        String img = data.getStringExtra("img");
        String urlLinker = data.getStringExtra("linker_url");

        AttWebPage attWebPage = new AttWebPage();
        attWebPage.setTitle(title);
        attWebPage.setContent(text);
        attWebPage.setLogo(img);
        attWebPage.setUrl(urlLinker);
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(25);
        attachment.setAtt_web(attWebPage);
        insertAttachment(attachment);
    }

    private void saveImageToGallery(final File file) {
        // Runs on the upload executor. A null or missing file is skipped, and any exception is
        // only printed.
        uploadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (file != null && file.exists()) {
                    try {
                        GalleryImageDao galleryDao = new GalleryImageDao();
                        galleryDao.saveToGallery(activity, file.getName(), file.getAbsolutePath());
                        // The media-scanner broadcast asks the system to index the file so gallery
                        // apps show it.
                        String action = "android.intent.action.MEDIA_SCANNER_SCAN_FILE";
                        activity.sendBroadcast(new Intent(action, Uri.fromFile(file)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Gives one truncated decimal in the largest unit reached. For example, 1572864 bytes gives mb
     * 1 and remainder 524288, so b is 5 and the result is "1.5MB". For 2047 bytes, kb is 1 and b
     * is 10230/1024, which is 9, so the result is "1.9KB". Under 1024 bytes, such as 500, the
     * result is "500B".
     */
    protected String formatFileSize(long c) {
        long kb = c / 1024;
        if (kb > 0) {
            long mb = c / (1024 * 1024);
            if (mb > 0) {
                long a = c % (1024 * 1024);
                long b = a * 10 / (1024 * 1024);
                return mb + "." + b + "MB";
            } else {
                long a = c % 1024;
                long b = a * 10 / 1024;
                return kb + "." + b + "KB";
            }
        }
        return c + "B";
    }

    /**
     * Resolves each picked image to a NoteImage with size and code in the background, then inserts
     * them all into the page in one bridge call and reopens the keyboard afterwards.
     */
    private void uploadImages(final List<ImageItem> items) {
        // The footer panels are hidden even when there is nothing to upload.
        footerFragment.hidePanels();
        if (items == null || items.isEmpty()) return;

        AsyncTask<Void, Void, List<NoteImage>> task = new AsyncTask<Void, Void, List<NoteImage>>() {

            @Override
            protected List<NoteImage> doInBackground(Void... params) {
                List<NoteImage> images = new ArrayList<>();
                for (ImageItem item : items) {
                    String path = item.getImagePath();

                    // Each image uses the compressed or the original copy, depending on the item's
                    // own flag. An empty resolved path drops that image.
                    if (!item.isUploadOriginal()) {
                        path = MediaFileUtils.getCompressedPath(path);
                    } else {
                        path = MediaFileUtils.getOriginalPath(path);
                    }

                    if (StringUtil.isEmpty(path)) continue;

                    // A path already in NoteImageDao keeps its existing code. Otherwise a new UUID
                    // code is stored, so the same file is not registered twice.
                    NoteImage image = NoteImageDao.getInstance(getContext()).findByLocalPath(path);
                    if (image == null) {
                        image = new NoteImage();
                        image.setCode(UUID.randomUUID().toString());
                        image.setLocalPath(path);
                        NoteImageDao.getInstance(getContext()).update(image);
                    }

                    // Width and height are read from the file only when one of them is still zero,
                    // and are stored only if the path is a regular file.
                    if (!(image.getWidth() != 0 && image.getHeight() != 0)) {
                        File file = new File(path);
                        if (file.isFile()) {
                            int[] wh = MediaFileUtils.getImageSize(path);
                            image.setWidth(wh[0]);
                            image.setHeight(wh[1]);
                            NoteImageDao.getInstance(getContext()).update(image);
                        }
                    }
                    images.add(image);
                }

                return images;
            }

            @Override
            protected void onPostExecute(List<NoteImage> images) {
                super.onPostExecute(images);
                if (images == null || images.isEmpty()) return;

                // Four parallel JSON arrays. Index i in each describes the same image: file Uri,
                // code, width and height.
                JSONArray pathArr = new JSONArray();
                JSONArray codeArr = new JSONArray();
                JSONArray widthArr = new JSONArray();
                JSONArray heightArr = new JSONArray();

                for (NoteImage image : images) {
                    pathArr.put(Uri.fromFile(new File(image.getLocalPath())).toString());
                    codeArr.put(image.getCode());
                    widthArr.put(image.getWidth());
                    heightArr.put(image.getHeight());
                }

                // The delay grows with the count, 50 ms per image, so three images give 150 ms.
                // The keyboard is reopened 200 ms after that, at 350 ms.
                int delay = images.size() * 50;
                jsBridge.insertImageListAndroid(NBSJSONArrayInstrumentation.toString(pathArr),
                        NBSJSONArrayInstrumentation.toString(codeArr),
                        NBSJSONArrayInstrumentation.toString(widthArr),
                        NBSJSONArrayInstrumentation.toString(heightArr), delay);

                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onEditorReset();
                    }
                }, delay + 200);
            }
        };
        task.executeOnExecutor(uploadExecutor);
    }

    /**
     * Inserts one attachment without subscribing it to live status. The selection is restored even
     * when att is null.
     */
    private void insertAttachment(Attachment att) {
        if (att != null) {
            jsBridge.insertAttachment(att);
        }
        restoreEditorRange();
    }

    /**
     * Unlike insertAttachment, each attachment is subscribed for live-status updates before
     * insertion. The selection is restored once at the end, even for an empty list.
     */
    private void insertAttachments(List<Attachment> atts) {
        if (atts != null && !atts.isEmpty()) {
            for (Attachment att : atts) {
                contentManager.subscribeLive(att);
                jsBridge.insertAttachment(att);
            }
        }
        restoreEditorRange();
    }

    private void insertResources(ArrayList<Resource> data) {
        if (data != null && !data.isEmpty()) {
            ArrayList<Attachment> list = new ArrayList<>();
            for (Resource res : data) {
                // Resources that convert to null are skipped.
                Attachment att = ForwardHelper.toAttachment(res, AccountManager.getInstance().getAccount());
                if(att!=null)
                    list.add(att);
            }
            insertAttachments(list);
        }
    }

    /**
     * Converts each cloud file and inserts the whole list through insertAttachments.
     */
    private void insertCloudFiles(ArrayList<CloudDiskFile1> files) {
        if (files != null && !files.isEmpty()) {
            List<Attachment> list = new ArrayList<>();
            for (CloudDiskFile1 file : files) {
                list.add(ForwardHelper.toAttachment(file));
            }
            insertAttachments(list);
        }
    }

    /**
     * Hides the panels, then inserts notebooks before notes, one attachment each. Notes are
     * converted with the current account.
     */
    private void insertNotes(ArrayList<NoteBook> noteBookList,
                             ArrayList<Note> noteList) {
        footerFragment.hidePanels();

        if ((noteBookList == null || noteBookList.isEmpty()) &&
                (noteList == null || noteList.isEmpty())) return;

        if (noteBookList != null) {
            for (NoteBook noteBook : noteBookList) {
                insertAttachment(ForwardHelper.toAttachment(noteBook));
            }
        }

        if (noteList != null) {
            Account acc = AccountManager.getInstance().getAccount();
            for (Note note : noteList) {
                insertAttachment(ForwardHelper.toAttachment(getActivity(), note, acc));
            }
        }
    }

    /**
     * Hides the panels before the empty check, then inserts each group as its own attachment.
     */
    private void insertGroups(ArrayList<Group> groupList) {
        footerFragment.hidePanels();
        if (groupList == null || groupList.isEmpty()) return;
        for (Group group : groupList) {
            insertAttachment(ForwardHelper.toAttachment(group));
        }
    }

    /**
     * Conversations that convert to null are skipped. The rest are inserted together with
     * live-status subscription.
     */
    private void insertChatConversations(List<ConversationInfo> list) {
        if (list != null && !list.isEmpty()) {
            ArrayList<Attachment> atts = new ArrayList<>();
            for (ConversationInfo conv : list) {
                Attachment att = ForwardHelper.toAttachment(conv);
                if (att != null) {
                    atts.add(att);
                }
            }

            insertAttachments(atts);
        }
    }

    /**
     * Makes tempData the current editor data, sends its title, escaped body and the note's images
     * to the page, then subscribes its attachments for live status. This must run after the page
     * has loaded, since it calls into the page.
     */
    public void renderEditorData(EditorData tempData) {
        editorData = tempData;

        String title = tempData.getTitle();
        if (!StringUtil.isEmpty(title)) {
            // The regex matches real newline characters in the title and turns each one into an
            // HTML line break.
            title = title.replaceAll("\\n", "<br>");
        }
        jsBridge.setTitle(title);

        String content = "";
        if (!StringUtil.isBlank(tempData.getContent())) {
            // Escapes the body before it is passed into a JavaScript string. Literal "\n"
            // sequences become spaces, &quot; gains a backslash, and single quotes become &apos;,
            // so the string delimiters stay intact.
            content = tempData.getContent()
                    .replaceAll("\\\\n", " ")
                    .replaceAll("\\&quot;", "\\\\&quot;")
                    .replaceAll("'", "&apos;");
        }

        String images = "";
        // Images are sent only when this fragment was built with a note. Otherwise the page gets
        // an empty image string.
        if (note != null) {
            List<NoteImage> noteImages = note.getImgs();
            // When the note has no image list but has content, the images are extracted from that
            // content.
            if ((noteImages == null || noteImages.isEmpty())
                    && !StringUtil.isEmpty(note.getContent())) {
                ContentItems contentItems = new ContentItems(getActivity());
                contentItems.setContentText(note.getContent());
                noteImages = contentItems.getNoteImages();
            }

            if (noteImages != null && !noteImages.isEmpty()) {
                try {
                    Gson gson = GsonProvider.getGson();
                    // The instrumented helper is used whenever GsonProvider returns a Gson. A
                    // serialization failure sends an empty image string.
                    images = !(gson instanceof Gson) ? gson.toJson(noteImages) : NBSGsonInstrumentation.toJson((Gson) gson, noteImages);
                } catch (Exception e) {
                    e.printStackTrace();
                    images = "";
                }
            }
        }

        jsBridge.setContent(content, images);

        // Subscribes every attachment of the data, with no check on the attachment type.
        contentManager.subscribeAll(tempData.getAttachmentList());
    }

    /**
     * With action 0, the page is first asked to compare its data. A "true" answer while the footer
     * is not recording only reports onNonEmptyChanged(true). Any other answer, or any other
     * action, reads the full contents.
     */
    public void saveContent(final int action) {
        if (action == 0) {
            jsBridge.contrastAllData(new JsResultCallback() {
                @Override
                public void onResult(String result) {
                    if (StringUtil.isEqual(result, "true") && !footerFragment.recording) {
                        if (listener != null) {
                            listener.onNonEmptyChanged(true);
                        }
                    } else {
                        // 获取编辑器中的内容
                        fetchEditorContents(action);
                    }
                }
            });
        } else {
            fetchEditorContents(action);
        }
    }

    /**
     * Reads five values from the page into editorData, then passes the data, the recording flag
     * and the action to the listener. A null result array does nothing.
     */
    private void fetchEditorContents(final int action) {
        jsBridge.getAllData(new JsResultCallback() {
            @Override
            public void onResult(String result) {
                Log.d("CommonHtmlEditor", "getContent:" + result);
            }

            @Override
            public void onResults(String... result) {
                if (result != null) {
                    Log.d("CommonHtmlEditor", "getContents:" + result[0] + "          " + result[1]);
                    // Expects at least five values in order: title, content, description,
                    // attachments, note content.
                    editorData.setTitle(result[0]);
                    editorData.setContent(result[1]);
                    editorData.setDescribe(result[2]);
                    // Non-empty attachment text is wrapped in square brackets before it is stored.
                    // Empty text stores null.
                    if (!StringUtil.isEmpty(result[3]))
                        editorData.setAttachmentListStr("[" + result[3] + "]");
                    else
                        editorData.setAttachmentListStr(null);
                    editorData.setNoteContent(result[4]);

                    if (listener != null) {
                        listener.onEditorDataCollected(editorData, footerFragment.recording, action);
                    }
                }
            }

            @Override
            public boolean isMultiResult() {
                return true;
            }
        });
    }

    /**
     * Must be called only after onActivityCreated, which is where editorHelper is obtained.
     */
    public void releaseHelper() {
        editorHelper.close();
    }

    public void setEditorListener(EditorCallback listener) {
        this.listener = listener;
    }

    /**
     * Sets the container to at least the root view's height, keeping its own height when that is
     * already larger.
     */
    private void expandEditorHeight() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) containerLayout.getLayoutParams();
        int height = rootView.getHeight();
        if (containerLayout.getHeight() < height) {
            params.height = height;
        } else {
            params.height = containerLayout.getHeight();
        }
        containerLayout.setLayoutParams(params);
    }

    /**
     * Returns the container to match-parent after expandEditorHeight fixed it.
     */
    private void resetContainerHeight() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) containerLayout.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        containerLayout.setLayoutParams(params);
    }

    /**
     * Fixes the web view at its current pixel height with zero weight, so a layout change does not
     * resize it.
     */
    private void lockWebViewHeight() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) webView.getLayoutParams();
        params.height = webView.getHeight();
        params.weight = 0f;
        webView.setLayoutParams(params);
    }

    /**
     * Zero height with weight 1 lets the web view fill the space left in the LinearLayout again.
     */
    private void unlockWebViewWeight() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) webView.getLayoutParams();
        params.height = 0;
        params.weight = 1f;
        webView.setLayoutParams(params);
    }

    @Override
    protected void onSoftInputHidden() {
        super.onSoftInputHidden();

        if (listener != null)
            listener.onInputHidden();

        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                expandEditorHeight();
            }
        }, 300);
    }

    /**
     * Three timed steps after the keyboard shows. At 20 ms the footer panel is sized. At 50 ms the
     * panels close and the container height resets. At 200 ms pending style scripts run and the
     * page scrolls to the cursor.
     */
    @Override
    protected void onSoftInputShown() {

        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The inherited keyboardHeight is clamped to between 213 and 310 dp in pixels. A
                // reading below 213 dp uses 213 dp, so the panel opened later matches a plausible
                // keyboard height.
                int min = DimenUtils.dp2px(getContext(), 213f);
                int max = DimenUtils.dp2px(getContext(), 310f);

                int keyboard = keyboardHeight;
                if (keyboard < min) {
                    keyboard = min;
                } else if (keyboard > max) {
                    keyboard = max;
                }

                footerFragment.setPanelHeight(keyboard);
            }
        }, 20);

        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                footerFragment.hidePanels();
                resetContainerHeight();
            }
        }, 50);

        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runQueuedScripts();
                jsBridge.scrollToCursor();
            }
        }, 200);
    }

    /**
     * Runs the script strings collected by EditingStatusManager, one every 50 ms, each on the main
     * thread through onProgressUpdate. Nothing happens when there are no changes.
     */
    private void runQueuedScripts() {
        final List<String> changes = EditingStatusManager.getInstance(getContext()).collectChanges();
        if (changes == null || changes.isEmpty()) return;

        AsyncTask<Void, String, Void> task = new AsyncTask<Void, String, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (String query : changes) {
                    publishProgress(query);
                    SystemClock.sleep(50);
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                jsBridge.executeJs(values[0]);
            }
        };
        task.executeOnExecutor(uploadExecutor);
        // The current status is cleared as soon as the task is started, not after the scripts have
        // run.
        EditingStatusManager.getInstance(getContext()).setCurrentStatus(null);
    }

    @Override
    public void onRecordCompleted() {
        if (listener != null) {
            listener.onRecordFinished();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreEditorRange();
    }

    /**
     * After 100 ms, restores the page's saved range and then shows the keyboard, in that order, so
     * input resumes at the saved position.
     */
    public void restoreEditorRange() {
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                jsBridge.executeJs("zss_editor.restoreRange()");
                onEditorReset();
            }
        }, 100);
    }

    @Override
    public void onVoiceCancelled() {
    }

    /**
     * Shows the soft keyboard for the web view.
     */
    @Override
    public void onEditorReset() {
        KeyboardUtil.showSoftInput(getActivity(), webView);
    }

    @Override
    public void onStyleToggled(boolean isOrdered) {
        if (jsBridge != null)
            jsBridge.executeJs("zss_editor.setOrderedList()");
    }

    @Override
    public void onComposeToggled(boolean isUnordered) {
        if (jsBridge != null)
            jsBridge.executeJs("zss_editor.setUnorderedList()");
    }

    /**
     * Builds an upload for the video and proceeds only when the result has attachment type 29.
     * Otherwise it shows an invalid-video toast; a null Uri is ignored.
     */
    private void uploadVideo(Uri uri) {
        if (uri == null) return;
        final UploadAttachment uploadAttachment = VideoUploadManager.createUploadAttachment(getContext(),
                uri, editorData.getId(), Constants.SOURCE_EDITOR);
        if (uploadAttachment != null
                && uploadAttachment.getAttachmentType() == 29) {
            long fz = uploadAttachment.getAttachment().getAtt_video().getFileLength();
            boolean isWifi = NetworkUtil.isWifi(activity);
            // On a mobile network without WiFi, a dialog states the data cost from the file
            // length. For a 1572864-byte video it reads 1.5MB. Cancel drops the video.
            if (!isWifi && NetworkUtil.isMobileNetwork(activity)) {
                String msg = "正在使用非WiFi环境，上传将消耗" + formatFileSize(fz) + "流量，是否继续";
                WifiTipDialog dialog = new WifiTipDialog(activity);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage(msg).setPositiveButton(activity.getString(R.string.record_upload),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The attachment goes into the page first, and the upload is
                                // queued 500 ms later.
                                insertAttachment(uploadAttachment.getAttachment());
                                delayHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        VideoUploadManager.getInstance(activity).enqueue(uploadAttachment);
                                    }
                                }, 500);
                            }
                        }).setNegativeButton(activity.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            } else {
                insertAttachment(uploadAttachment.getAttachment());
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VideoUploadManager.getInstance(activity).enqueue(uploadAttachment);
                    }
                }, 500);
            }
        } else {
            ToastUtil.showToast(activity, "无效视频文件");
        }
    }

    /**
     * UploadListener 相关方法
     */
    @Override
    public void onUploadStarted(UploadAttachment attachment) {
        // The upload managers are shared, so events whose id differs from this editor's data id
        // are dropped. Start is shown as progress 0 of 100.
        if (!StringUtil.isEqual(attachment.getId(), editorData.getId()))
            return;
        onUploadProgress(attachment, 0, 100);
    }

    @Override
    public void onUploadFinished(UploadAttachment attachment) {
        if (!StringUtil.isEqual(attachment.getId(), editorData.getId()))
            return;

        // Finish is shown as 100 of 100 before the page's attachment is replaced with the uploaded
        // version.
        onUploadProgress(attachment, 100, 100);
        Attachment att = attachment.getAttachment();
        if (att != null) {
            // The local path of a type 26 voice part or a type 29 video part is cleared before
            // serialization, so the JSON sent to the page does not carry it.
            if (att.getAttachmentType() == 26) {
                if (att.getAtt_voice() != null)
                    att.getAtt_voice().setLocal_Path(null);
            } else if (att.getAttachmentType() == 29) {
                if (att.getAtt_video() != null)
                    att.getAtt_video().setFile_path(null);
            }

            String attachmentJson = null;
            try {
                Gson gson = GsonProvider.getGson();
                attachmentJson = !(gson instanceof Gson) ? gson.toJson(att) : NBSGsonInstrumentation.toJson((Gson) gson, att);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!StringUtil.isEmpty(attachmentJson)) {
                // Attachment type 29 also gets changeAnnexImg with the same JSON. A serialization
                // failure leaves the page unchanged.
                jsBridge.changeAnnex(attachmentJson, attachment.getAttachment().getCid());
                if (attachment.getAttachment().getAttachmentType() == 29) {
                    jsBridge.changeAnnexImg(attachmentJson, attachment.getAttachment().getCid());
                }
            }
        }
    }

    @Override
    public void onUploadError(UploadAttachment attachment) {
        // Error and cancel both send 0 of 1 with a final argument of 0, while updateProgress
        // always sends 1.
        if (!StringUtil.isEqual(attachment.getId(), editorData.getId()))
            return;
        String cid = attachment.getAttachment().getCid();
        jsBridge.openProgress(cid, 0, 1, 0);
    }

    @Override
    public void onUploadCancelled(UploadAttachment attachment) {
        if (!StringUtil.isEqual(attachment.getId(), editorData.getId()))
            return;
        String cid = attachment.getAttachment().getCid();
        jsBridge.openProgress(cid, 0, 1, 0);
    }

    @Override
    public void onUploadProgress(UploadAttachment attachment, int progress, int max) {
        if (!StringUtil.isEqual(attachment.getId(), editorData.getId()))
            return;
        String cid = attachment.getAttachment().getCid();
        updateProgress(cid, progress, max);
    }

    private void updateProgress(final String cid, final int current, final int total) {
        // Sends the upload progress for attachment cid to the page.
        jsBridge.openProgress(cid, current, total, 1);
    }

    /**
     * LiveStatusListener 相关方法
     */
    @Override
    public void onStatusChanged(String cid, LiveStatus status) {
        // Serializes the status and passes it to the page for the attachment with this cid. A
        // failure or an empty result sends nothing.
        String liveStatus = "";
        try {
            Gson gson = GsonProvider.getGson();
            liveStatus = !(gson instanceof Gson) ? gson.toJson(status) : NBSGsonInstrumentation.toJson((Gson) gson, status);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!StringUtil.isEmpty(liveStatus)) {
            jsBridge.updateLiveStatus(cid, liveStatus);
        }
    }

    /**
     * Opens the album gallery in preview mode over the given image URLs. Edits come back under
     * REQUEST_ALBUM_PREVIEW and are applied by replaceImageResults. A null list does nothing.
     */
    public void previewImages(int index, List<String> images) {
        if (images == null) return;

        ArrayList<ImageItem> items = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            String path = images.get(i);
            ImageItem item = new ImageItem();
            item.setImgUrl(path);
            item.setImagePath("");

            if (TextUtils.isEmpty(""))
                item.setFromServer(true);
            item.setUploadOriginal(true);
            items.add(item);
        }

        // A negative index starts the preview at the first image.
        index = index < 0 ? 0 : index;
        Intent intent = new Intent();
        intent.setClass(activity, AlbumGalleryActivity.class);
        // Every item gets a config with edit, replace and option flags set, reusing any config it
        // already has.
        setPreviewConfig(items);
        intent.putExtra("selectedBmp", items);
        intent.putExtra("position", index);
        intent.putExtra("previewMode", 1);
        startActivityForResult(intent, REQUEST_ALBUM_PREVIEW);
        hideSoftInput();
    }

    private void setPreviewConfig(List<ImageItem> items) {
        if (items != null && !items.isEmpty()) {
            for (ImageItem ii : items) {
                if (ii != null) {
                    PreviewConfig config = ii.getConfig();
                    if (config == null) {
                        config = new PreviewConfig();
                    }
                    config.setEdit(1);
                    config.setReplace(1);
                    config.setShowOpt(1);
                    ii.setConfig(config);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void showImages(List<String> images, int index) {
        previewImages(index, images);
    }

    @Override
    public void showToast(String message) {
        ToastUtil.showToast(activity, message);
    }

    @Override
    public void setLoading(boolean visible) {
        if (listener != null) {
            listener.onLoadingStateChanged(visible);
        }
    }

    @Override
    public void setEditable(final boolean enable) {
        delayHandler.post(new Runnable() {
            @Override
            public void run() {
                footerFragment.setFormatRowsEnabled(enable);
            }
        });
    }

    @Override
    public void removeAttachment(final Attachment attachment) {
        if (attachment == null) return;
        delayHandler.post(new Runnable() {
            @Override
            public void run() {
                if (attachment.getAttachmentType() == 29) {
                    VideoUploadManager.getInstance(activity).addAttachment(attachment, editorData.getId(), Constants.SOURCE_EDITOR);
                } else if (attachment.getAttachmentType() == 26) {
                    VoiceUploadManager.getInstance(activity).addAttachment(attachment, editorData.getId(), Constants.SOURCE_EDITOR);
                }

                restoreEditorRange();
            }
        });
    }

    @Override
    public void setAttachmentUrl(Attachment attachment, String text) {
        showVoiceRenameDialog(attachment, text);
    }

    @Override
    public void openAttachmentPicker() {
        if (isResumed())
            restoreEditorRange();
    }

    /**
     * Closes the footer panels if the footer exists.
     */
    public void resetFooter() {
        if (footerFragment != null)
            footerFragment.hidePanels();
    }

    @Override
    public LiveStatus getLiveStatus(Attachment attachment) {
        return contentManager.getStatus(attachment.getCid());
    }

    /**
     * Asks for a new voice title in one reused MessageDialog. The page is updated only when the
     * entered title differs from the current one.
     */
    private void showVoiceRenameDialog(final Attachment attachment, final String text) {
        if (attachment == null)
            return;

        // While getTitleEdited() is 0, the input starts empty and OK stays disabled until
        // something is typed.
        String title = attachment.getAtt_voice().getTitleEdited() == 0
                ? "" : text;
        if (voiceTitleDialog == null) {
            voiceTitleDialog = new MessageDialog(getContext());
        }
        voiceTitleDialog.setDismissible(false);
        voiceTitleDialog
                .setTitleRes(R.string.voiceattachment_update_title)
                .setInputText(title)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                final String title = voiceTitleDialog.getInputText();

                                // An unchanged title only closes the dialog. A changed one is sent
                                // to the page on the handler's thread before the selection is
                                // restored.
                                if (!StringUtil.isEqual(title, text)) {
                                    delayHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            jsBridge.updateVoiceTitle(title, attachment.getCid());
                                            restoreEditorRange();
                                        }
                                    });
                                }

                                voiceTitleDialog.dismiss();
                            }
                        }).setNegativeButton(R.string.cancel, null);
        if (attachment.getAtt_voice().getTitleEdited() == 0) {
            voiceTitleDialog.getPositiveButton().setClickable(false);
            voiceTitleDialog.getPositiveButton().setTextColor(getResources().getColor(R.color.normal_gray));
        }
        voiceTitleDialog.getEditText().addTextChangedListener(new TextWatcher() {
            // Limit applied to the typed title.
            private static final int MAX_LENGTH = 16;
            private int start;
            private int count;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps where the last change started and how many characters it inserted, for use
                // in afterTextChanged.
                this.start = start;
                this.count = count;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String editStr = s.toString();
                // Any non-empty text enables OK and turns it blue. Empty text disables it and
                // turns it gray.
                if (s != null && !StringUtil.isEmpty(s.toString())) {
                    voiceTitleDialog.getPositiveButton().setClickable(true);
                    voiceTitleDialog.getPositiveButton().setTextColor(getResources().getColor(R.color.normal_blue));
                    // Cuts the input to 16 characters while keeping any text after the insertion
                    // point. For example, inserting two characters at position 5 into 15
                    // characters gives start+count 7. The 10 trailing characters are kept, the
                    // first 6 characters come before them, and the cursor lands after position 6.
                    if (editStr.length() > MAX_LENGTH) {//如果字符串长度大于16，截取掉多余的字符串，重新设置文本
                        String tempAddUnLength = "";
                        if (start + count < MAX_LENGTH) {
                            tempAddUnLength = editStr.substring(start + count);
                        }
                        String tempStr = editStr.substring(0, MAX_LENGTH - tempAddUnLength.length());//截取字符串
                        // setText calls this watcher again, but the new text is at most 16
                        // characters, so no further cut happens.
                        voiceTitleDialog.getEditText().setText(tempStr + tempAddUnLength);
                        voiceTitleDialog.getEditText().setSelection(tempStr.length());

                        Toast toast = makeToast(getContext(),
                                "最多输入" + MAX_LENGTH + "个字");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } else {
                    voiceTitleDialog.getPositiveButton().setClickable(false);
                    voiceTitleDialog.getPositiveButton().setTextColor(getResources().getColor(R.color.normal_gray));
                }
            }
        });
        voiceTitleDialog.show();
    }

    /**
     * Builds a short toast with a custom TextView: white 14sp text on the bg_toast drawable, with
     * padding, limited to the screen width minus 40 dp.
     */
    private Toast makeToast(Context context, final String text) {
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setBackgroundResource(ResourceUtils.getResourceId(context, "drawable", "bg_toast"));
        tv.setTextSize(14);
        tv.setPadding(ScreenUtils.dpToPx(context, 12f), ScreenUtils.dpToPx(context, 10f), ScreenUtils.dpToPx(context, 12f), ScreenUtils.dpToPx(context, 10f));
        tv.setTextColor(Color.WHITE);
        tv.setMaxWidth(ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(context, 40f));
        tv.setGravity(Gravity.CENTER);
        toast.setView(tv);
        toast.setDuration(Toast.LENGTH_SHORT);
        return toast;
    }

    @Override
    public void refreshContent() {
        delayHandler.post(new Runnable() {
            @Override
            public void run() {
                jsBridge.getContent(new JsResultCallback() {
                    @Override
                    public void onResult(String result) {
                        EditorContentManager.getInstance(getContext()).resolveContentImages(null, result);
                    }
                });
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateImageCode(ImageCodeEvent event) {
        NoteImage image = event.getImage();
        if (image == null) return;
        jsBridge.updateImageObjectId(image.getImgUrl(), image.getCode());
    }

    private void setHasContent(boolean hasContent) {
    }

    @Override
    public void showMessage(String title, String message) {

    }
}
