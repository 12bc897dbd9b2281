/*
 * Caches the latest LiveStatus of live-course attachments by cid and forwards each change to a
 * single listener. subscribeLive creates an entry and registers its callback with
 * LiveStatusManager. The entry only enters the cache when that callback first fires; it then
 * stores the status, puts itself back into the cache and notifies the listener. clear unregisters
 * every callback ever registered and then empties the cache.
 */
package com.elnoren.mobile.editor.manager;

import android.content.Context;

import com.elnoren.mobile.app.ResourceCache;
import com.elnoren.mobile.chat.manager.LiveStatusManager;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存直播状态
 */
public class LiveStatusCache extends ResourceCache<String, LiveStatusCache.LiveStatusEntry> {
    private Context context;

    public interface LiveStatusListener {
        void onStatusChanged(String cid, LiveStatus status);
    }
    /**
     * Holds the last status and the callback that updates it. Because the callback puts the entry
     * back into the cache, a status that arrives after the entry expired brings it back.
     */
    protected class LiveStatusEntry {
        public LiveStatus status;
        LiveStatusManager.LiveStatusCallback callback;

        public LiveStatusEntry(final String cid) {
            callback = new LiveStatusManager.LiveStatusCallback() {
                @Override
                public void onChanged(LiveStatus liveStatus) {
                    status = liveStatus;

                    //自身更新状态
                    put(cid, LiveStatusEntry.this);

                    // A null status still replaces the stored one but is not forwarded to the
                    // listener.
                    if(listener != null && liveStatus != null) {
                        listener.onStatusChanged(cid, liveStatus);
                    }
                }
            };
        }
    }

    private LiveStatusListener listener;
    /**
     * Every callback ever subscribed, kept so clear can unsubscribe them. Subscribing the same
     * attachment twice adds two callbacks.
     */
    private final List<LiveStatusManager.LiveStatusCallback> subscribedCallbacks = new ArrayList<>();

    public LiveStatusCache(Context context) {
        // Passes a fixed capacity of 1000 and timeout of 800 to ResourceCache. Only this
        // constructor sets context, which subscribeLive and clear need.
        this(1000, 800);
        this.context = context;
    }

    protected LiveStatusCache(int capacity, int timeout) {
        super(capacity, timeout);
    }

    public void setListener(LiveStatusListener listener) {
        this.listener = listener;
   }

    /**
     * @param attachment 传入单个直播的附件
     */
    public void subscribeLive(Attachment attachment) {
        if(attachment == null || attachment.getAtt_chat_course() == null) {
            return;
        }
        LiveParams liveParams = attachment.getAtt_chat_course().getLiveParams();
        // Attachments without live parameters are ignored, and the attachment's cid becomes the
        // cache key.
        if(liveParams != null) {
            String cid = attachment.getCid();
            LiveStatusEntry entry = new LiveStatusEntry(cid);
            subscribedCallbacks.add(entry.callback);
            LiveStatusManager.getInstance(context).subscribe(liveParams.getStreamName(),
                    liveParams.getVdoid(),
                    entry.callback);
        }
    }

    /**
     * @param attachments 传入直播的附件列表
     */
    public void subscribeAll(List<Attachment> attachments) {
        if(attachments == null || attachments.isEmpty()) {
            return;
        }
        for(Attachment attachment : attachments) {
            subscribeLive(attachment);
        }
    }

    public LiveStatus getStatus(String cid) {
        // Returns null both for unknown cids and for subscribed ones whose first status has not
        // arrived yet.
        LiveStatusEntry status = get(cid);
        if(status != null) {
            return status.status;
        }
        return null;
    }

    @Override
    public void clear() {
        // Every callback is unregistered from LiveStatusManager and forgotten before the cache
        // itself is emptied.
        for(LiveStatusManager.LiveStatusCallback callback : subscribedCallbacks) {
            LiveStatusManager.getInstance(context).unsubscribe(callback);
        }
        subscribedCallbacks.clear();

        super.clear();
    }
}
