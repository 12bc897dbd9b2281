/*
 * Hosts an HTML editor page in a WebView, with a send button above it and a compose bar fragment
 * below, and posts what was written as a topic discussion. Tool taps from the compose bar arrive
 * in onOperationSelected, which opens the album, note or link picker, and onActivityResult puts
 * their results into the page through HtmlEditorBridge; notes also go into the attachments list.
 * Sending reads the page content back through the bridge, lets EditorContentManager prepare its
 * pictures, then posts content and attachment JSON from a pool thread and closes the screen on
 * success. The bridge and the panel fragment are created in onCreate and must exist before any
 * callback uses them.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.ui.OperationListener;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.editor.JsResultCallback;
import com.elnoren.mobile.editor.footer.BottomPanelFragment;
import com.elnoren.mobile.editor.footer.EditorCallback;
import com.elnoren.mobile.editor.footer.HtmlEditorBridge;
import com.elnoren.mobile.editor.manager.EditorContentManager;
import com.elnoren.mobile.editor.manager.EditorUpdateManager;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.ui.NoteChoiceActivity;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.network.okhttp.OkHttpClientBuilder;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.GsonProvider;
import com.fanzhou.common.ImageItem;
import com.fanzhou.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The topic-discussion editor: the editor page in a WebView driven through HtmlEditorBridge, the
 * compose bar (BottomPanelFragment) with picture, note and link tools, and a send button that
 * posts the discussion ("content" HTML, "attachments" JSON; nothing hands the screen a topic) to
 * {@link #SEND_URL}. Its own EditorCallback methods follow what happens in the editor.
 */
public class TopicDiscussionActivity extends AppCompatActivity implements EditorCallback, OperationListener {
    public static final String TOPIC_DISCUSSION_LABEL = "话题讨论";
    public static final String SEND_URL = "https://group.elnoren.com/apis/topic/discuss";
    /**
     * Request codes that onActivityResult uses to tell the three pickers' results apart.
     */
    private static final int REQUEST_PICTURE = 1;
    private static final int REQUEST_NOTE = 2;
    private static final int REQUEST_LINK = 3;

    private WebView webView;
    private HtmlEditorBridge bridge;
    private BottomPanelFragment panelFragment;
    /**
     * Collects every attachment passed to onAttachment, in order; onSend serializes the whole list
     * next to the page content.
     */
    private final List<Attachment> attachments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is built in code: send button on top, the WebView in the middle and the
        // footer container for the compose bar at the bottom.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSend();
            }
        });
        root.addView(send);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Height 0 with weight 1 lets the WebView take whatever height the button and footer
        // leave.
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        FrameLayout panel = new FrameLayout(this);
        // The footer gets R.id.fl_footer so the panel fragment can be attached to it and found in
        // it again after recreation.
        panel.setId(R.id.fl_footer);
        root.addView(panel);
        setContentView(root);

        // The bridge must exist before onEditorReady runs, since that method sets the placeholder
        // through it.
        bridge = new HtmlEditorBridge(webView);
        webView.loadUrl(EditorUpdateManager.getInstance(this).getEditorUrl());
        // Called directly after loadUrl, not from a page-loaded signal.
        onEditorReady();

        // The names under list_tools choose which tools the compose bar offers; these arguments
        // are only given to a newly made fragment.
        Bundle args = new Bundle();
        ArrayList<String> tools = new ArrayList<>();
        tools.add("attach_picture");
        tools.add("attach_note");
        tools.add("attach_linker");
        args.putStringArrayList("list_tools", tools);
        panelFragment = (BottomPanelFragment) getSupportFragmentManager().findFragmentById(R.id.fl_footer);
        // After recreation the fragment manager has already put the panel back into fl_footer, so
        // it is reused and not added a second time; the listeners are set on either fragment so it
        // reports to this activity instance.
        final boolean restored = panelFragment != null;
        if (!restored) {
            panelFragment = new BottomPanelFragment();
            panelFragment.setArguments(args);
        }
        panelFragment.setToolListener(this);
        panelFragment.setToggleListener(new BottomPanelFragment.PanelToggleListener() {
            @Override
            public void onPanelToggle(int state) {
                onPanelStateChanged(state);
            }
        });
        if (!restored) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_footer, panelFragment).commit();
        }
    }

    public HtmlEditorBridge getBridge() {
        return bridge;
    }

    @Override
    public void onOperationSelected(int id) {
        // The tool ids arrive as string resource ids; each of the three opens its picker for a
        // result, and any other id is ignored.
        if (id == R.string.attach_picture) {
            startActivityForResult(new Intent(this, AlbumActivity.class), REQUEST_PICTURE);
        } else if (id == R.string.attach_note) {
            startActivityForResult(new Intent(this, NoteChoiceActivity.class), REQUEST_NOTE);
        } else if (id == R.string.attach_linker) {
            startActivityForResult(new Intent(this, NoteLinkerActivity.class), REQUEST_LINK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one that returned no intent, changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PICTURE) {
            // The album returns its choice as a serializable list under selectedBmp; each picture
            // goes into the page as a file URI, which the picture preparation in onSend later
            // deals with.
            List<ImageItem> images = (List<ImageItem>) data.getSerializableExtra("selectedBmp");
            if (images != null) {
                for (ImageItem image : images) {
                    onImageCard(Uri.fromFile(new File(image.getImagePath())).toString());
                }
            }
        } else if (requestCode == REQUEST_NOTE) {
            ArrayList<Note> notes = data.getParcelableArrayListExtra("listSelectedNote");
            if (notes != null) {
                for (Note note : notes) {
                    // Each chosen note becomes an attachment for the current account and goes
                    // through onAttachment, so it is both kept for sending and shown in the page.
                    onAttachment(ForwardHelper.toAttachment(this, note, AccountManager.getInstance().getAccount()), null);
                }
            }
        } else if (requestCode == REQUEST_LINK) {
            String url = data.getStringExtra("linker_url");
            // The link is placed in the page as an anchor whose text is the returned title; it is
            // not added to attachments, so it travels only inside the content HTML.
            bridge.insertHtml("<a href=\"" + url + "\">" + data.getStringExtra("title") + "</a>");
        }
    }

    @Override
    public void onAttachment(Attachment attachment, String paths) {
        // The attachment is kept for the send request, and its JSON is inserted into the page as
        // an object.
        attachments.add(attachment);
        bridge.insertObject(GsonProvider.getGson().toJson(attachment));
    }

    @Override
    public LiveStatus getLiveStatus(Attachment attachment) {
        // Only attachments carrying a course have a live status; all others give null.
        return attachment.getAtt_chat_course() == null ? null : attachment.getAtt_chat_course().getLiveStatus();
    }

    @Override
    public void onEditorReady() {
        bridge.setPlaceholder("说说你的看法");
    }

    /**
     * The compose bar's toggle reports the panel's state: a closed panel opens, an open one closes.
     */
    @Override
    public void onPanelStateChanged(int option) {
        onPanelExpand(option != BottomPanelFragment.STATE_OPEN);
    }

    @Override
    public void onAttachmentClick(Attachment attachment) {
    }

    @Override
    public void onContentChanged(String oldHtml, String newHtml) {
    }

    @Override
    public void onActivitiesFlow(List<String> activitiesFlowJson, int option) {
    }

    @Override
    public void onImageCard(String imgUrlCard) {
        // Inserts the given image address into the page; picked pictures arrive here as local file
        // URIs.
        bridge.insertImage(imgUrlCard);
    }

    /**
     * Takes the page's content, uploads its local pictures to the image host (their addresses
     * swapped in) and posts it with the attachments.
     */
    @Override
    public void onSend() {
        // The page answers getContent through a callback, so every later sending step runs inside
        // it.
        bridge.getContent(new JsResultCallback() {
            @Override
            public void onResult(final String content) {
                // Empty or whitespace-only content stops with a toast before any upload or
                // request.
                if (content == null || content.trim().isEmpty()) {
                    ToastUtil.showToast(TopicDiscussionActivity.this, "内容为空");
                    return;
                }
                // The post happens only in onSuccess; if picture preparation fails nothing is sent
                // and the screen stays open.
                EditorContentManager.getInstance(TopicDiscussionActivity.this).prepareHtmlImages(content, new EditorContentManager.ContentCallback() {
                    @Override
                    public void onSuccess(String processedContent) {
                        // The attachments list is serialized when preparation finishes, so it
                        // holds whatever was added up to that moment.
                        send(processedContent, GsonProvider.getGson().toJson(attachments));
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.showToast(TopicDiscussionActivity.this, "图片上传失败");
                    }
                });
            }
        });
    }

    /**
     * The request runs on a pool thread because execute blocks until the server answers; the
     * outcome is reported on the UI thread.
     */
    private void send(final String content, final String attachmentJson) {
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    // A client is built for each send; the form carries the prepared content and
                    // the attachments JSON.
                    Response response = new OkHttpClientBuilder().build().newCall(new Request.Builder().url(SEND_URL)
                            .post(new FormBody.Builder().add("content", content).add("attachments", attachmentJson).build())
                            .build()).execute();
                    // A status outside the 2xx range counts as failure, just like an IOException.
                    ok = response.isSuccessful();
                    // Closing the response releases its connection; the body is not read.
                    response.close();
                } catch (IOException e) {
                    ok = false;
                }
                final boolean sent = ok;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(TopicDiscussionActivity.this, sent ? "已发送" : "发送失败");
                        if (sent) {
                            // Only a successful send closes the screen, so after a failure the
                            // written text is still there for another try.
                            finish();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onCancel() {
        // Cancelling closes the screen without sending.
        finish();
    }

    @Override
    public void onToolbarExpand(boolean expand) {
    }

    @Override
    public void onPanelExpand(boolean expand) {
        if (expand) {
            // True shows the compose panel and false hides it.
            panelFragment.showPanel();
        } else {
            panelFragment.hidePanel();
        }
    }

    @Override
    public boolean onTextInput(CharSequence text) {
        // Returning false leaves text input to the caller.
        return false;
    }

    @Override
    public void onExpressionDelete() {
    }

    @Override
    public void onExpressionSetting() {
    }

    @Override
    public void onSmileSelected(SmileUtils.SmileListener smileListener) {
    }

    @Override
    public void onExpressionSelected(ExpressionInfo info) {
    }
}
