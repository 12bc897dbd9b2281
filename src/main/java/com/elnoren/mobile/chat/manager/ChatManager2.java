/*
 * A singleton gateway to the chat server. It builds ChatApi lazily, tracks whether login
 * succeeded, and adapts Retrofit callbacks to EMCallBack and EMValueCallBack. loadConversations
 * works only after a successful login, and that login also triggers ChatMessageSync, which calls
 * back into loadConversations and fills ConversationManager. The other requests do not check the
 * session and use the current account's uid on every call. logout clears the session flag and
 * empties ConversationManager.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.api.ChatApi;
import com.elnoren.mobile.chat.bean.ChatMessage;
import com.elnoren.network.RetrofitFactory;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMValueCallBack;

import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Chat session of this process: the logged-in account's session on the chat server, its
 * conversations, a conversation's messages, sending, recalling and calling. Results come back
 * on the main thread. getInstance may be called from several threads at once.
 */
public class ChatManager2 {
    public static final String HOST = "https://im.elnoren.com/";
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile ChatManager2 instance;

    private final Context context;
    /**
     * Written from Retrofit callbacks and read by loadConversations without the lock, hence
     * volatile.
     */
    private volatile boolean loggedIn;
    private ChatApi api;

    private ChatManager2(Context context) {
        // Keeps the application context so the process-wide singleton does not hold on to an
        // Activity. The context given on the first getInstance call is the one kept, and later
        // arguments are ignored.
        this.context = context.getApplicationContext();
    }

    public static ChatManager2 getInstance(Context context) {
        if (instance == null) {
            synchronized (ChatManager2.class) {
                if (instance == null) {
                    instance = new ChatManager2(context);
                }
            }
        }
        return instance;
    }

    /**
     * Opens the account's chat session (a guest gets none); once open, {@link ChatMessageSync}
     * pulls the conversations.
     */
    public synchronized void login(final EMCallBack callback, boolean force) {
        // Cleared first so that loadConversations refuses while a login is in flight or after it
        // fails; it becomes true only in onResponse.
        loggedIn = false;
        if (AccountManager.getInstance().isGuest()) {
            if (callback != null) {
                // A guest fails at once with code -1, and no request is made.
                callback.onError(-1, "guest");
            }
            return;
        }
        api().login(uid()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any successful HTTP status counts as logged in, and the body is not read.
                loggedIn = response.isSuccessful();
                if (loggedIn) {
                    // Runs before the caller's onSuccess. sync does nothing unless
                    // ChatMessageSync.start has been called.
                    ChatMessageSync.getInstance().sync();
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else if (callback != null) {
                    callback.onError(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (callback != null) {
                    // String.valueOf turns a null message into the text "null" instead of passing
                    // null on.
                    callback.onError(-1, String.valueOf(t.getMessage()));
                }
            }
        });
    }

    /**
     * Ends the session; the conversations it pulled go with it.
     */
    public synchronized void logout() {
        loggedIn = false;
        // Empties the cached conversations so that no list from the ended session remains
        // readable.
        ConversationManager.getInstance(context).setConversations(Collections.<ConversationInfo>emptyList());
    }

    /**
     * Synchronized so that concurrent first calls build only one ChatApi.
     */
    private synchronized ChatApi api() {
        if (api == null) {
            api = RetrofitFactory.createBuilder().baseUrl(HOST).create(ChatApi.class);
        }
        return api;
    }

    private static String uid() {
        // Read on every call, so each request uses the account that is current at that moment.
        return AccountManager.getInstance().getAccount().getUid();
    }

    /**
     * The account's conversations with their unread counts; an error while no session is open.
     */
    public void loadConversations(EMValueCallBack<List<ConversationInfo>> callback) {
        if (!loggedIn) {
            callback.onError(-1, "no chat session");
            return;
        }
        api().getConversations(uid()).enqueue(deliverTo(callback));
    }

    public void loadMessages(String conversationId, EMValueCallBack<List<ChatMessage>> callback) {
        // Unlike loadConversations, this does not check loggedIn, so the request is sent whatever
        // the session state.
        api().getMessages(uid(), conversationId).enqueue(deliverTo(callback));
    }

    private static <T> Callback<T> deliverTo(final EMValueCallBack<T> callback) {
        return new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // A successful response with no body is reported as an error with its HTTP code.
                // An error response also has a null body in Retrofit, so it takes the same path.
                if (response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Network and conversion failures are reported with code -1, as in login.
                callback.onError(-1, String.valueOf(t.getMessage()));
            }
        };
    }

    public void sendText(String conversationId, String text, EMCallBack callback) {
        api().send(uid(), conversationId, text).enqueue(reportTo(callback));
    }

    public void recall(String conversationId, String messageId, EMCallBack callback) {
        api().recall(uid(), conversationId, messageId).enqueue(reportTo(callback));
    }

    /**
     * Starts a voice call in the conversation; the call itself is the device's.
     */
    public void call(String conversationId, EMCallBack callback) {
        api().call(uid(), conversationId).enqueue(reportTo(callback));
    }

    /**
     * Unlike deliverTo, success here depends only on the status code, and the returned message is
     * dropped.
     */
    private static Callback<ChatMessage> reportTo(final EMCallBack callback) {
        return new Callback<ChatMessage>() {
            @Override
            public void onResponse(Call<ChatMessage> call, Response<ChatMessage> response) {
                if (response.isSuccessful()) {
                    callback.onSuccess();
                } else {
                    callback.onError(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<ChatMessage> call, Throwable t) {
                callback.onError(-1, String.valueOf(t.getMessage()));
            }
        };
    }
}
