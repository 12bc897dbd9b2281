/*
 * Checks that an upload started from the page can be paused and resumed, and that it arrives
 * whole. The page posts CLIENT_UPLOAD_FILE messages with the add, pause and restart actions. A
 * recording UploadListener collects progress counts and lifecycle events, and until polls those
 * lists. StubServer's status endpoint then reports how many bytes it received and their MD5, which
 * is compared with the local file.
 */
package com.elnoren.mobile.webapp;

import static com.elnoren.mobile.webapp.WebPage.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.fanzhou.util.UserAgentHolder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * Holds the uploaded byte counts in the order the callbacks arrived. The restart check reads
     * the first entry added after the pause.
     */
    private final List<Long> progress = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    private final UploadListener recorder = new UploadListener() {
        @Override
        public void onStart(String tag) {
            events.add("start");
        }

        @Override
        public void onProgress(String tag, long uploaded, long total) {
            progress.add(uploaded);
        }

        @Override
        public void onPause(String tag) {
            events.add("pause");
        }

        @Override
        public void onSuccess(String tag, String response) {
            events.add("success");
        }

        @Override
        public void onFailure(String tag, String error) {
            // The error text is kept in the event name, so an unexpected failure shows in the
            // event list.
            events.add("failure " + error);
        }
    };

    @Test
    public void anUploadPausedAndRestartedEndsCompleteOnTheServer() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // the system's part: binding the page to the service
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class),
                Robolectric.buildService(UploadService.class).create().get().onBind(new Intent()));
        File file = File.createTempFile("homework", ".bin");
        // The size is 3 MiB plus 100 bytes. With 64 KiB parts that makes 48 full parts and a final
        // part of 100 bytes, so the last part is partial.
        byte[] bytes = new byte[3 * 1024 * 1024 + 100];
        // The fixed seed keeps the file contents the same on every run.
        new Random(1).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        // The listener is registered before the add action, so neither onStart nor the first
        // progress report is missed.
        UploadManager.addListener("t1", recorder);

        WebPage page = new WebPage();
        page.postNow("CLIENT_UPLOAD_FILE", new JSONObject().put("action", "add").put("tag", "t1")
                .put("filePath", file.getPath()).put("params", new JSONObject().put("course", "7")).toString());
        // Pausing only after some progress makes the pause land partway through the upload.
        until(() -> !progress.isEmpty());
        page.postNow("CLIENT_UPLOAD_FILE", "{\"action\":\"pause\",\"tag\":\"t1\"}");
        until(() -> events.contains("pause"));
        assertEquals("pause", page.message("CLIENT_UPLOAD_FILE").getString("status"));
        long pausedAt = progress.get(progress.size() - 1);
        assertTrue(pausedAt < bytes.length);
        // The last reported count must equal what the server holds, so the progress counts track
        // bytes the server accepted.
        assertEquals(pausedAt, status().getLong("received"));

        // This is the index of the first progress entry the restart will add.
        int before = progress.size();
        page.postNow("CLIENT_UPLOAD_FILE", "{\"action\":\"restart\",\"tag\":\"t1\"}");
        until(() -> events.contains("success"));
        // it went on from the part after the last one the server took
        assertEquals(pausedAt + 64 * 1024, (long) progress.get(before));
        assertEquals("success", page.message("CLIENT_UPLOAD_FILE").getString("status"));
        JSONObject status = status();
        assertEquals(bytes.length, status.getLong("received"));
        // The digest is read as a positive BigInteger and formatted as 32 lowercase hex digits,
        // leading zeros kept, to match the server's md5 text.
        assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath())))),
                status.getString("md5"));
    }

    private static JSONObject status() throws Exception {
        // Fetches the server's record for tag t1, with the fields received and md5.
        return new JSONObject(UserAgentHolder.getString(UploadManager.UPLOAD_URL + "status?tag=t1"));
    }
}
