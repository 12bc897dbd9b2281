/*
 * Tests CloudFileListActivity against the stub server. One test saves a cloud-disk attachment into
 * a folder through the attachment's long-press menu. The other uploads a local file into a shared
 * folder twice, and the second upload must reuse the first by checksum. open builds the activity
 * and waits for the root folder entry. List items are strings, with folders prefixed "[+] ". enter
 * clicks a folder and waits for the title to change, and waitForMessage polls tvMessage.
 */
package com.elnoren.mobile.clouddisk;

import static com.elnoren.TestSupport.forgetAccountManager;
import static com.elnoren.TestSupport.logIn;
import static com.elnoren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.account.AppAccountUi;
import com.elnoren.mobile.account.AppVersionProvider;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.AttachmentViewFactory;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.study.account.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.UUID;
import java.util.concurrent.Callable;

import stubserver.ChatRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CloudFileListActivityTest {
    private CloudFileListActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        forgetAccountManager();
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.init(app, new AppAccountUi(app), new AppVersionProvider(app));
        logIn("student1");
    }

    private void open(Intent intent) throws Exception {
        activity = Robolectric.buildActivity(CloudFileListActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.lvFiles);
        waitFor(shows("[+] 我的文档"));
    }

    private Callable<Boolean> shows(final String entry) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter may not be set until the first listing loads, so the check returns
                // false until then.
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    if (entry.equals(list.getAdapter().getItem(i))) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    private void enter(String folder) throws Exception {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (("[+] " + folder).equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                waitFor(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return folder.equals(((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
                    }
                });
                return;
            }
        }
        // Fails naming the folder when it is not listed.
        throw new AssertionError(folder);
    }

    private void waitForMessage(final String message) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return message.equals(((TextView) activity.findViewById(R.id.tvMessage)).getText().toString());
            }
        });
    }

    @Test
    public void aNoteAttachmentIsSavedIntoAFolderFromItsLongPressMenu() throws Exception {
        // A random name keeps the final membership check from matching a file stored by an earlier
        // run.
        String name = "期中-" + UUID.randomUUID() + ".pdf";
        Attachment attachment = Attachment.getAttachmentsFromJson("[{\"attachmentType\":18,\"att_clouddisk\":"
                + "{\"fileId\":\"file-9\",\"resid\":\"r9\",\"puid\":\"2002\",\"name\":\"" + name + "\"}}]").get(0);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ViewAttachment card = AttachmentViewFactory.create(host, attachment, true);
        card.performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(0);

        // The first menu item must have started CloudFileListActivity from the host; that intent
        // opens it here.
        open(shadowOf(host).getNextStartedActivity());
        enter("我的文档");
        activity.findViewById(R.id.btnSave).performClick();
        waitForMessage("保存成功");
        assertTrue(ChatRoutes.cloudNames("f1").contains(name));
    }

    @Test
    public void aLocalFileIsUploadedIntoAShareAndAgainByItsChecksum() throws Exception {
        open(new Intent(RuntimeEnvironment.getApplication(), CloudFileListActivity.class));
        enter("教研室共享");
        waitFor(shows("[+] 课件"));
        enter("课件");
        // Random content gives a checksum the server has not seen, so the first upload must send
        // the file.
        String content = "第一章 " + UUID.randomUUID();
        upload("讲义.txt", content);
        waitForMessage("保存成功");
        assertTrue(ChatRoutes.cloudNames("s1a").contains("讲义.txt"));

        ((TextView) activity.findViewById(R.id.tvMessage)).setText("");
        int sent = ChatRoutes.uploadedFiles();
        upload("讲义副本.txt", content);
        waitForMessage("保存成功");
        assertTrue(ChatRoutes.cloudNames("s1a").contains("讲义副本.txt"));
        // An unchanged upload count shows that the second name was added without sending the file
        // again.
        assertEquals(sent, ChatRoutes.uploadedFiles());
    }

    private void upload(String name, String content) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(content);
        }
        activity.findViewById(R.id.btnUpload).performClick();
        // The upload button must start an ACTION_GET_CONTENT pick for a result; receiveResult
        // answers it with the file's URI as the picked data.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }
}
