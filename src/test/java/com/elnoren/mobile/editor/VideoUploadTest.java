/*
 * Exercises the video and voice upload managers against the stub cloud file routes. A picked video
 * becomes an UploadAttachment tied to a note id. Once enqueued, it is uploaded, listeners are
 * told, and the note saved in NoteDao is patched so its attachment and HTML carry the stored
 * object id instead of a local path. Size limits apply when the upload attachment is created.
 * Voice recordings go through VoiceUploadManager, which writes the object id back into the
 * attachment itself. Each test starts from fresh manager singletons bound to its own application.
 */
package com.elnoren.mobile.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.elnoren.TestSupport;
import com.elnoren.mobile.chat.manager.UploadListener;
import com.elnoren.mobile.chat.manager.VideoUploadManager;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.editor.manager.EditorContentManager;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.UploadAttachment;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.dao.NoteDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubserver.EditorRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VideoUploadTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // The managers keep the application of the test that made them; each test has its own.
        for (Class<?> manager : new Class<?>[]{VideoUploadManager.class, EditorContentManager.class}) {
            Field instance = manager.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // getInstance is called once after the reset so the video manager is built with this
        // test's application.
        VideoUploadManager.getInstance(app);
    }

    @Test
    public void aPickedVideoUploadsWithoutAFrameAndPatchesTheStoredNote() throws Exception {
        TestSupport.logIn("student1");
        File video = new File(app.getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[4096]);
        }
        // createUploadAttachment wraps the file in an attachment with its own cid, and that cid
        // links the upload to the annex div in the note's HTML.
        UploadAttachment upload = VideoUploadManager.createUploadAttachment(app, Uri.fromFile(video), "n1", Constants.SOURCE_EDITOR);
        String cid = upload.getAttachment().getCid();

        EditorData data = new EditorData();
        data.setId("n1");
        // The annex div's cid must equal the attachment's cid, since the final assertion expects
        // the stored object id to appear in this content.
        data.setContent("<p>视频</p><div class=\"annex\" cid=\"" + cid + "\" name=\"{}\"></div>");
        data.setAttachmentList(new ArrayList<>(Collections.singletonList(
                Attachment.getAttachmentFromJson(new com.google.gson.Gson().toJson(upload.getAttachment())))));
        Note note = new Note();
        note.setCid("n1");
        note.setEditorData(data);
        // The note is stored before the upload starts, so the finished upload has a saved note n1
        // to patch.
        NoteDao.getInstance(app).saveNote(note);

        final List<String> events = new ArrayList<>();
        VideoUploadManager.getInstance(app).addListener(new UploadListener() {
            @Override
            public void onUploadStarted(UploadAttachment attachment) {
                events.add("started");
            }

            @Override
            public void onUploadFinished(UploadAttachment attachment) {
                events.add("finished");
            }

            @Override
            public void onUploadError(UploadAttachment attachment) {
                events.add("error");
            }

            @Override
            public void onUploadCancelled(UploadAttachment attachment) {
                events.add("cancelled");
            }

            @Override
            public void onUploadProgress(UploadAttachment attachment, int progress, int max) {
                events.add("progress");
            }
        });
        int before = EditorRoutes.cloudFiles().size();
        VideoUploadManager.getInstance(app).enqueue(upload);
        // The wait ends on either outcome, so a failed upload shows up as an assertion message
        // listing every event rather than as a timeout.
        TestSupport.waitFor(() -> events.contains("finished") || events.contains("error"));

        assertTrue(events.toString(), events.contains("finished"));
        List<Map<String, Object>> files = EditorRoutes.cloudFiles();
        // Exactly one cloud file is added, the video itself at its full 4096 bytes, so no extra
        // frame image was stored.
        assertEquals(before + 1, files.size());
        Map<String, Object> stored = files.get(files.size() - 1);
        assertEquals("clip.mp4", stored.get("name"));
        assertEquals(4096, ((Number) stored.get("size")).intValue());

        Note saved = NoteDao.getInstance(app).getNote("n1");
        AttVideo patched = saved.getEditorData().getAttachmentList().get(0).getAtt_video();
        assertEquals(stored.get("objectId"), patched.getObjectId2());
        // The patched attachment points only at the stored object; its local file path is cleared.
        assertNull(patched.getFile_path());
        assertTrue(saved.getEditorData().getContent().contains((String) stored.get("objectId")));
    }

    @Test
    public void aVideoOver200MbOrAMissingFileIsRefused() throws Exception {
        File big = new File(app.getFilesDir(), "big.mp4");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // setLength makes a file of 200 MiB plus one byte without writing data; that one byte
            // over the limit makes creation return null with a toast.
            file.setLength(200L * 1024 * 1024 + 1);
        }
        assertNull(VideoUploadManager.createUploadAttachment(app, Uri.fromFile(big), "n2", Constants.SOURCE_EDITOR));
        assertEquals("视频文件超过200M", ShadowToast.getTextOfLatestToast());

        File exact = new File(app.getFilesDir(), "exact.mp4");
        try (RandomAccessFile file = new RandomAccessFile(exact, "rw")) {
            // Exactly 200 MiB, 209,715,200 bytes, is accepted and gives attachment type 29, so
            // only sizes strictly above the limit are refused.
            file.setLength(200L * 1024 * 1024);
        }
        assertEquals(29, VideoUploadManager.createUploadAttachment(app, Uri.fromFile(exact), "n2", Constants.SOURCE_EDITOR).getAttachmentType());

        // A path with no file behind it also returns null, with a different toast.
        assertNull(VideoUploadManager.createUploadAttachment(app, Uri.fromFile(new File(app.getFilesDir(), "none.mp4")), "n2", Constants.SOURCE_EDITOR));
        assertEquals("无效视频文件", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecordingUploadsAsAVoiceAttachment() throws Exception {
        File recording = new File(app.getFilesDir(), "voice.amr");
        try (FileOutputStream out = new FileOutputStream(recording)) {
            out.write(new byte[1500]);
        }
        // The voice attachment of type 26 carries only a local path; the manager reads the file
        // from there.
        Attachment voice = Attachment.getAttachmentFromJson("{\"attachmentType\":26,\"cid\":\"vc1\",\"att_voice\":{\"local_Path\":\""
                + recording.getAbsolutePath() + "\"}}");
        final List<String> events = new ArrayList<>();
        VoiceUploadManager.getInstance(app).addListener(new UploadListener() {
            @Override
            public void onUploadStarted(UploadAttachment attachment) {
            }

            @Override
            public void onUploadFinished(UploadAttachment attachment) {
                events.add("finished:" + attachment.getId());
            }

            @Override
            public void onUploadError(UploadAttachment attachment) {
                events.add("error");
            }

            @Override
            public void onUploadCancelled(UploadAttachment attachment) {
            }

            @Override
            public void onUploadProgress(UploadAttachment attachment, int progress, int max) {
            }
        });
        // The attachment is added under id n3, which the listener then sees as the upload's id.
        VoiceUploadManager.getInstance(app).addAttachment(voice, "n3", Constants.VOICE_FROM);
        TestSupport.waitFor(() -> !events.isEmpty());

        assertEquals("finished:n3", events.get(0));
        List<Map<String, Object>> files = EditorRoutes.cloudFiles();
        assertEquals("voice.amr", files.get(files.size() - 1).get("name"));
        // The attachment object passed in is changed in place: it gains the stored object id and
        // loses its local path.
        assertEquals(files.get(files.size() - 1).get("objectId"), voice.getAtt_voice().getObjectId2());
        assertNull(voice.getAtt_voice().getLocal_Path());
    }
}
