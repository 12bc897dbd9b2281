/*
 * Shows a two-button recording panel that drives the shared VoiceRecordManager. The first button
 * calls toggle, which starts a recording into a new file when no recorder is active and otherwise
 * finishes it. Finishing turns the file and the time since startTime into a voice Attachment for
 * the listener, and the second button discards the recording. The listener and contentKey should
 * be set before the first toggle, because start uses contentKey and events are skipped while no
 * listener is set.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.VoiceRecordManager;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.note.bean.AttVoice;
import com.fanzhou.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * 录音面板：开始、暂停/继续、完成、取消。完成时把录音做成语音附件（类型 26）交给监听者。
 */
public class VoiceRecordFragment extends Fragment {
    /**
     * May stay null; every call site checks it, and without it finish builds no attachment.
     */
    private NoteFragmentListener listener;
    private boolean fromEditor;
    private String contentKey;
    private TextView recordButton;
    /**
     * Wall-clock milliseconds taken when the current recording started; finish subtracts it to get
     * the voice length.
     */
    private long startTime;

    public interface NoteFragmentListener {
        void onVoicePanelClosed();

        void onRecordCancelled();

        void onRecordPaused();

        void onRecordStarted();

        void onRecordResumed();

        void onRecordAttachment(Attachment attachment);

        void onRecordStopped();

        void onRecordRequested();

        void onRecordDeleted(boolean isDeleted);

        void onRecordFinished();
    }

    public void setListener(NoteFragmentListener listener) {
        this.listener = listener;
    }

    public void setFromEditor(boolean fromEditor) {
        this.fromEditor = fromEditor;
    }

    public void setContentKey(String contentKey) {
        this.contentKey = contentKey;
    }

    public int getActionId() {
        return R.string.attach_voice;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setGravity(Gravity.CENTER);
        // Kept in a field because toggle, finish and cancel switch its label between the record
        // text and the ok text.
        recordButton = button(root, R.string.attach_voice, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        button(root, R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        return root;
    }

    private TextView button(LinearLayout root, int text, View.OnClickListener click) {
        TextView view = new TextView(getContext());
        // 16 dp converted to pixels: at density 2.0 this gives 32 px of padding on each side.
        int pad = (int) (getResources().getDisplayMetrics().density * 16);
        view.setPadding(pad, pad, pad, pad);
        view.setText(text);
        view.setOnClickListener(click);
        root.addView(view);
        return view;
    }

    /**
     * 没在录就开始，在录就结束并交出附件。
     */
    public void toggle() {
        VoiceRecordManager manager = VoiceRecordManager.getInstance();
        // A missing manager counts as idle, so the first press always starts a recording.
        if (manager == null || manager.getState() == VoiceRecordManager.STATE_IDLE) {
            if (listener != null) {
                listener.onRecordRequested();
            }
            try {
                // Recordings go into a voice folder in app-private storage; mkdirs creates it when
                // it is absent, and its result is ignored.
                File dir = new File(getContext().getFilesDir(), "voice");
                dir.mkdirs();
                // A random UUID names each file, so recordings never overwrite each other.
                VoiceRecordManager.start(contentKey, new File(dir, UUID.randomUUID() + ".amr"));
                startTime = System.currentTimeMillis();
                recordButton.setText(R.string.ok);
                if (listener != null) {
                    listener.onRecordStarted();
                }
            } catch (IOException | RuntimeException e) {
                VoiceRecordManager.release();
                ToastUtil.showToast(getContext(), e.getMessage());
            }
        } else {
            finish(manager);
        }
    }

    private void finish(VoiceRecordManager manager) {
        // Recording stops first, and the file is taken from the manager before release.
        manager.stopRecording();
        File file = manager.getFile();
        VoiceRecordManager.release();
        recordButton.setText(R.string.attach_voice);
        // Without a listener the recording stops and its file stays on disk, but no attachment is
        // built.
        if (listener == null) {
            return;
        }
        listener.onRecordStopped();
        AttVoice voice = new AttVoice();
        voice.setLocal_Path(file.getAbsolutePath());
        voice.setFileLength(file.length());
        // Whole seconds, truncated: a start at 10000 ms and a finish at 13500 ms give 3.
        voice.setVoiceLength((System.currentTimeMillis() - startTime) / 1000);
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(Attachment.TYPE_VOICE);
        attachment.setCid(UUID.randomUUID().toString());
        attachment.setAtt_voice(voice);
        listener.onRecordAttachment(attachment);
        listener.onRecordFinished();
    }

    /**
     * Stops any recording, deletes its file and releases the recorder. The listener hears
     * cancelled, then panel closed, even when no recorder existed.
     */
    private void cancel() {
        VoiceRecordManager manager = VoiceRecordManager.getInstance();
        if (manager != null) {
            manager.stopRecording();
            if (manager.getFile() != null) {
                manager.getFile().delete();
            }
            VoiceRecordManager.release();
        }
        recordButton.setText(R.string.attach_voice);
        if (listener != null) {
            listener.onRecordCancelled();
            listener.onVoicePanelClosed();
        }
    }
}
