package com.elnoren.mobile.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elnoren.TestSupport;
import com.elnoren.mobile.editor.manager.EditorContentManager;
import com.elnoren.mobile.note.dao.NoteImageDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import stubserver.EditorRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EditorContentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String prepare(String html) throws Exception {
        final String[] result = new String[1];
        EditorContentManager.getInstance(app).prepareHtmlImages(html, new EditorContentManager.ContentCallback() {
            @Override
            public void onSuccess(String processedContent) {
                result[0] = processedContent;
            }

            @Override
            public void onFailure() {
                result[0] = "failed";
            }
        });
        TestSupport.waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void aLocalImageUploadsBeforeSaveAndIsSwappedForItsServerAddressOnce() throws Exception {
        StubServer.start();
        // The manager keeps the application of the test that made it; this test has its own.
        Field instance = EditorContentManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        File picture = new File(app.getCacheDir(), "pic.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[2048]);
        }
        String html = "<p>正文</p>\n<img src=\"file://" + picture.getAbsolutePath() + "\" objectid=\"c1\">";
        int before = EditorRoutes.uploadedImages().size();

        String saved = prepare(html);
        String url = NoteImageDao.getInstance(app).findByCode("c1").getImgUrl();
        assertTrue(url, url.startsWith("http://p.img.example/img/"));
        assertEquals("<p>正文</p><img src=\"" + url + "\" objectid=\"c1\">", saved);
        assertEquals(before + 1, EditorRoutes.uploadedImages().size());
        assertEquals(Integer.valueOf(2048), EditorRoutes.uploadedImages().get(url));

        // Known by its code, the same image is not uploaded again.
        assertEquals(saved, prepare(html));
        assertEquals(before + 1, EditorRoutes.uploadedImages().size());
    }
}
