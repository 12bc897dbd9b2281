/*
 * Checks that uploading a note whose HTML points at a local image first uploads the image and
 * stores its server address in NoteImageDao under the img tag's objectid code. The note is then
 * sent with its src replaced by that address. The note is saved with NoteDao, uploaded with
 * NoteUploader, and read back from the server's note list by cid. EditorRoutes counts uploaded
 * images, so the second upload can show the image is reused by its code and not sent again.
 */
package com.elnoren.mobile.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elnoren.TestSupport;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.editor.manager.EditorContentManager;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.dao.NoteImageDao;
import com.elnoren.mobile.note.sync.NoteUploader;
import com.elnoren.network.HttpClientFactory;
import com.elnoren.study.account.AccountManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import okhttp3.Request;
import stubserver.EditorRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EditorContentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Uploads the stored note as the note screen does and gives the content the note server got. */
    private String upload(String cid) throws Exception {
        // Holds the uploader's answer, or "failed" when it is null, so waitFor stops either way
        // and a failed upload does not leave it polling.
        final Object[] result = new Object[1];
        NoteUploader.getInstance(app).upload(cid, r -> result[0] = r == null ? "failed" : r);
        TestSupport.waitFor(() -> result[0] != null);
        // Queries the notes server for this account's notes and returns the content of the one
        // with this cid, or null when none matches.
        String notes = HttpClientFactory.createDefaultClient().build().newCall(new Request.Builder()
                .url("http://notes.example/apis/note/getNotes?puid=" + AccountManager.getInstance().getAccount().getPuid())
                .build()).execute().body().string();
        for (JsonElement note : JsonParser.parseString(notes).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("notes")) {
            JsonObject object = note.getAsJsonObject();
            if (cid.equals(object.get("cid").getAsString())) {
                return object.get("content").getAsString();
            }
        }
        return null;
    }

    @Test
    public void aNotesLocalImageUploadsBeforeTheNoteAndIsSwappedForItsServerAddressOnce() throws Exception {
        StubServer.start();
        TestSupport.logIn("student1");
        // The manager keeps the application of the test that made it; this test has its own.
        Field instance = EditorContentManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        File picture = new File(app.getCacheDir(), "pic.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[2048]);
        }
        String html = "<p>正文</p>\n<img src=\"file://" + picture.getAbsolutePath() + "\" objectid=\"c1\">";
        EditorData data = new EditorData();
        data.setId("ed-pic");
        data.setContent(html);
        data.setAttachmentList(new ArrayList<Attachment>());
        Note note = new Note();
        note.setCid("n-pic");
        note.setContent(html);
        note.setEditorData(data);
        note.setEditStatus(1);
        NoteDao.getInstance(app).saveNote(note);
        // The count is taken first so the checks below stay relative to whatever earlier tests
        // uploaded.
        int before = EditorRoutes.uploadedImages().size();

        String sent = upload("n-pic");
        String url = NoteImageDao.getInstance(app).findByCode("c1").getImgUrl();
        assertTrue(url, url.startsWith("http://p.img.example/img/"));
        // The sent note keeps the markup, but the file src is swapped for the server URL and the
        // newline between the tags is gone.
        assertEquals("<p>正文</p><img src=\"" + url + "\" objectid=\"c1\">", sent);
        assertEquals(before + 1, EditorRoutes.uploadedImages().size());
        // The server records the image under its URL together with its size, the 2048 bytes
        // written above.
        assertEquals(Integer.valueOf(2048), EditorRoutes.uploadedImages().get(url));

        // Known by its code, the same image is not uploaded again.
        assertEquals(sent, upload("n-pic"));
        assertEquals(before + 1, EditorRoutes.uploadedImages().size());
    }
}
