/*
 * Shows one conversation and handles sending, recalling and tip-link actions for it. onCreate
 * reads the chat id, wires the list and send button, registers with the event bus and loads
 * messages through ChatManager2, whose success callback fills the adapter and then runs
 * ChatMessageSync. Every action that changes the conversation (send, recall, call again) passes
 * reloadAfter, so the list is reloaded when it succeeds and errors show as a toast. Bus events are
 * acted on only when their context is this activity, because several screens may be registered at
 * once.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ChatMessage;
import com.elnoren.mobile.chat.event.ChatCallRetryEvent;
import com.elnoren.mobile.chat.event.OpenLiveEvent;
import com.elnoren.mobile.chat.event.RevokeEditEvent;
import com.elnoren.mobile.chat.manager.ChatManager2;
import com.elnoren.mobile.chat.manager.ChatMessageSync;
import com.elnoren.mobile.live.LiveLauncher;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.rklive.RkLiveLauncher;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.GsonProvider;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMValueCallBack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * A conversation: its messages from the chat store, the input to send a text, a long press on an
 * own text to recall it. Tip links act here: "重新编辑" puts the recalled text back into the
 * input, "重新拨打" calls again; live cards open their live through this screen.
 * Extras: "chatId" (the conversation), "title".
 */
public class ChattingActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemLongClickListener, EMValueCallBack<List<ChatMessage>> {
    public static final String EXTRA_CHAT_ID = "chatId";
    public static final String EXTRA_TITLE = "title";

    /**
     * Read from the intent extra and passed as is to every ChatManager2 call; it is null when the
     * extra is absent.
     */
    private String chatId;
    private EditText inputView;
    private ChatMessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatting);
        chatId = getIntent().getStringExtra(EXTRA_CHAT_ID);
        ((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        inputView = (EditText) findViewById(R.id.etInput);
        ListView listView = (ListView) findViewById(R.id.lvMessages);
        adapter = new ChatMessageAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(this);
        findViewById(R.id.btnSend).setOnClickListener(this);
        // Registered here and unregistered in onDestroy, so the bus handlers below are live for
        // the whole life of the screen.
        EventBus.getDefault().register(this);
        reload();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void reload() {
        ChatManager2.getInstance(this).loadMessages(chatId, this);
    }

    @Override
    public void onSuccess(List<ChatMessage> messages) {
        adapter.setMessages(messages);
        // The sync runs after every successful load, including the reloads that follow a send or
        // recall.
        ChatMessageSync.getInstance().sync();
    }

    @Override
    public void onError(int code, String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each call builds a new callback holding this activity; on success the whole message list is
     * loaded again rather than patched.
     */
    private EMCallBack reloadAfter() {
        return new EMCallBack() {
            @Override
            public void onSuccess() {
                reload();
            }

            @Override
            public void onError(int code, String error) {
                ChattingActivity.this.onError(code, error);
            }
        };
    }

    @Override
    public void onClick(View v) {
        String text = inputView.getText().toString();
        // Whitespace-only input is ignored, but non-blank text is sent untrimmed.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        // The input is cleared before sending, so a failed send shows a toast and the text is not
        // put back.
        inputView.setText("");
        ChatManager2.getInstance(this).sendText(chatId, text, reloadAfter());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        ChatMessage message = adapter.getItem(position);
        // Only the user's own plain texts can be recalled: tips, messages without text and
        // messages from others return false, leaving the long press unhandled.
        if (message.getTip() != null || message.getText() == null
                || !TextUtils.equals(message.getFrom(), AccountManager.getInstance().getAccount().getUid())) {
            return false;
        }
        ChatManager2.getInstance(this).recall(chatId, message.getId(), reloadAfter());
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRevokeEdit(RevokeEditEvent event) {
        // The event's context is compared by identity, so only the screen that raised the event
        // acts on it.
        if (event.getContext() != this) {
            return;
        }
        inputView.setText(event.getDescription());
        // Places the caret after the restored text.
        inputView.setSelection(inputView.getText().length());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallRetry(ChatCallRetryEvent event) {
        if (event.getContext() != this) {
            return;
        }
        ChatManager2.getInstance(this).call(chatId, reloadAfter());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenLive(OpenLiveEvent event) {
        if (event.getContext() != this) {
            return;
        }
        // Example: params with isYunShi 1 open through RkLiveLauncher with the parsed object, any
        // other value passes the raw JSON to LiveLauncher; a null JSON yields null params and
        // nothing opens.
        LiveParams params = GsonProvider.getGson().fromJson(event.getParamsJson(), LiveParams.class);
        if (params == null) {
            return;
        }
        if (params.getIsYunShi() == 1) {
            // Both launchers also receive the subtitle of the course carried by the event.
            RkLiveLauncher.openLive(this, params, event.getCourse().getSubTitle());
        } else {
            LiveLauncher.openLive(this, event.getParamsJson(), event.getCourse().getSubTitle());
        }
    }
}
