/*
 * Drives the editor page update flow against the stub server under Robolectric. The manager's
 * singleton is reset, a package version is published through the stub routes, and checkUpdate is
 * called. Because checkUpdate finishes in the background, the test then polls until the installed
 * page changes. The page is read straight from the manager's editor directory, so the assertions
 * check file contents and not only the URL the manager reports.
 */
package com.elnoren.mobile.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elnoren.TestSupport;
import com.elnoren.mobile.editor.manager.EditorUpdateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import stubserver.EditorRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EditorUpdateManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private EditorUpdateManager manager;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // The singleton is cleared by reflection so getInstance builds a fresh manager bound to
        // this test's application, not one kept from an earlier test.
        Field instance = EditorUpdateManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        manager = EditorUpdateManager.getInstance(app);
    }

    private static Map<String, String> page(String text) {
        return Collections.singletonMap("editor.html", "<html>" + text + "</html>");
    }

    private String installedPage() throws Exception {
        return new String(Files.readAllBytes(new File(manager.getEditorDir(), "editor.html").toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void aNewerPackageIsDownloadedVerifiedAndUsed_aPackageFailingItsMd5KeepsTheOldPage() throws Exception {
        // Before any update, the manager points at the page bundled in the app's assets.
        assertEquals("file:///android_asset/editor/editor.html", manager.getEditorUrl());

        EditorRoutes.publish(18, page("v18"), null);
        manager.checkUpdate();
        // The update happens in the background, so the test polls until the URL leaves the assets
        // folder.
        TestSupport.waitFor(() -> manager.getEditorUrl().startsWith("file:///") && !manager.getEditorUrl().contains("android_asset"));
        assertEquals("<html>v18</html>", installedPage());

        // Version 19 is published with an md5 that does not match its page, so it may be unpacked
        // but must not be installed.
        EditorRoutes.publish(19, page("v19"), Collections.singletonMap("editor.html", "0123456789abcdef0123456789abcdef"));
        manager.checkUpdate();
        File unpacked = new File(app.getFilesDir(), "temp_htmlEditor/editor.html");
        // Waiting on the unpacked copy in temp_htmlEditor shows the download finished before the
        // installed page is checked for the old text.
        TestSupport.waitFor(() -> unpacked.isFile() && new String(Files.readAllBytes(unpacked.toPath()), StandardCharsets.UTF_8).contains("v19"));
        assertEquals("<html>v18</html>", installedPage());
        assertTrue(manager.getEditorUrl().endsWith("htmlEditor/editor.html"));

        // The same version again with a right md5 is installed over it.
        EditorRoutes.publish(19, page("v19"), null);
        manager.checkUpdate();
        // This wait passes only if the manager accepts version 19 again after the earlier attempt
        // was refused.
        TestSupport.waitFor(() -> installedPage().contains("v19"));
    }
}
