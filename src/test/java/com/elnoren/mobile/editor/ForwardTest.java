/*
 * Checks forwarding against the stub server in two ways. A note forwarded through the confirmation
 * dialog and a reminder opened from its notification both end as form posts recorded by
 * EditorRoutes. Each of those tests compares the newest recorded form with the expected type,
 * relation id and poster puid. The remaining tests call ForwardPayloadBuilder directly on
 * attachments parsed from JSON. They check the limits it puts on note content, that a web page
 * without an address or a subject that fails partway gives null, and which catalogue ids count as
 * forwardable.
 */
package com.elnoren.mobile.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.TestSupport;
import com.elnoren.mobile.R;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.forward.ForwardParams;
import com.elnoren.mobile.forward.ForwardPayloadBuilder;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.reminder.ui.ReminderOpenActivity;
import com.elnoren.reminder.ui.ReminderReceiver;
import com.elnoren.reminder.util.ReminderManager;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubserver.EditorRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ForwardTest {

    @Test
    public void aNoteForwardedFromTheForwardScreenPostsItsForm() throws Exception {
        StubServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Logging in first gives AccountManager the account whose puid must come back as the cpuid
        // form field.
        TestSupport.logIn("student1");
        Note note = new Note();
        note.setCid("n9");
        note.setContent("转发的笔记");
        SourceData source = new SourceData();
        source.setChatAttachment(ForwardHelper.toAttachment(activity, note, AccountManager.getInstance().getAccount()));
        // Counting first lets the assertion check that exactly one post is added, whatever the
        // stub has already recorded.
        int before = EditorRoutes.forwards().size();

        ForwardHelper.open(activity, source);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirming the dialog starts the post in the background; the success toast is the sign
        // that it finished.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> "转发成功".equals(ShadowToast.getTextOfLatestToast()));

        List<Map<String, String>> forwards = EditorRoutes.forwards();
        assertEquals(before + 1, forwards.size());
        Map<String, String> form = forwards.get(forwards.size() - 1);
        // A forwarded note is posted with type 4 and its cid as relationId.
        assertEquals("4", form.get("type"));
        assertEquals("n9", form.get("relationId"));
        assertEquals(AccountManager.getInstance().getAccount().getPuid(), form.get("cpuid"));
    }

    @Test
    public void aTappedReminderOpensTheForwardScreenWhichPostsIt() throws Exception {
        StubServer.start();
        TestSupport.logIn("student1");
        Application app = RuntimeEnvironment.getApplication();
        RemindBean remind = new RemindBean();
        remind.setTitle("交周报");
        remind.setContent("周五下班前");
        remind.setCreatTime(2);
        remind.setRemindTime(System.currentTimeMillis() + 60000);
        ReminderManager.createReminds(app, Collections.singletonList(remind), null);
        int before = EditorRoutes.forwards().size();

        // Starting ReminderOpenActivity with the reminder's id, as a tapped notification would,
        // must start ForwardActivity next.
        ReminderOpenActivity tapped = Robolectric.buildActivity(ReminderOpenActivity.class,
                new Intent(app, ReminderOpenActivity.class).putExtra(ReminderReceiver.EXTRA_ID, remind.getId())).setup().get();
        Intent next = shadowOf(tapped).getNextStartedActivity();
        assertEquals(ForwardActivity.class.getName(), next.getComponent().getClassName());
        ForwardActivity screen = Robolectric.buildActivity(ForwardActivity.class, next).setup().get();
        // The last child of tvExtra's parent is the control that sends the forward; the screen
        // finishes at once while the post goes on in the background until the toast shows.
        ViewGroup root = (ViewGroup) screen.findViewById(R.id.tvExtra).getParent();
        assertEquals("交周报", ((TextView) screen.findViewById(R.id.tvContent)).getText().toString());
        root.getChildAt(root.getChildCount() - 1).performClick();
        assertTrue(screen.isFinishing());
        TestSupport.waitFor(() -> "转发成功".equals(ShadowToast.getTextOfLatestToast()));

        List<Map<String, String>> forwards = EditorRoutes.forwards();
        assertEquals(before + 1, forwards.size());
        Map<String, String> form = forwards.get(forwards.size() - 1);
        // A reminder forward is posted with type 27 and carries the reminder's id, title and
        // content as separate form fields.
        assertEquals("27", form.get("type"));
        assertEquals(String.valueOf(remind.getId()), form.get("relationId"));
        assertEquals("交周报", form.get("title"));
        assertEquals("周五下班前", form.get("content"));
        assertEquals(AccountManager.getInstance().getAccount().getPuid(), form.get("cpuid"));
    }

    private static ForwardParams params(Attachment attachment) {
        ForwardParams params = new ForwardParams();
        params.setAttachmentList(Collections.singletonList(attachment));
        return params;
    }

    /**
     * Builds a note attachment of attachmentType 2 with the given number of image URLs and a text
     * of the given length, parsed through Attachment.getAttachmentFromJson.
     */
    private static Attachment noteAttachment(int images, int textLength) {
        JsonArray imgs = new JsonArray();
        for (int i = 0; i < images; i++) {
            imgs.add("http://p.img.example/img/" + i + ".jpg");
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < textLength; i++) {
            // The text cycles through a to z, so for length 28 it is the alphabet followed by ab.
            text.append((char) ('a' + i % 26));
        }
        JsonObject note = new JsonObject();
        note.addProperty("cid", "n1");
        note.addProperty("shareUrl", "https://share.example/share/note/n1/note_detail");
        note.addProperty("contentTxt", text.toString());
        note.add("images", imgs);
        JsonObject json = new JsonObject();
        json.addProperty("attachmentType", 2);
        json.add("att_note", note);
        return Attachment.getAttachmentFromJson(json.toString());
    }

    private static JsonObject noteContent(int images, int textLength) {
        // buildResource turns the note into a Resource whose content is JSON text; the helper
        // requires the note catalogue id and returns that content parsed for the checks below.
        Resource resource = ForwardPayloadBuilder.getInstance().buildResource(new SourceData(), params(noteAttachment(images, textLength)));
        assertEquals("100000021", resource.getCataid());
        return JsonParser.parseString(resource.getContent()).getAsJsonObject();
    }

    @Test
    public void aForwardedNoteKeepsNineImagesAndAHundredCharacters_aWebPageWithoutAddressGivesNoResource() {
        // Nine images pass through and twelve are cut to nine; a 100-character text stays whole in
        // summary and 150 characters are cut to 100.
        assertEquals(9, noteContent(9, 10).getAsJsonArray("imgs").size());
        assertEquals(9, noteContent(12, 10).getAsJsonArray("imgs").size());
        assertEquals(100, noteContent(1, 100).get("summary").getAsString().length());
        assertEquals(100, noteContent(1, 150).get("summary").getAsString().length());

        // A web attachment of type 25 with a title but no address yields neither a resource nor a
        // multipart entity, and the null account passed to buildMultipartEntity does not make it
        // throw.
        Attachment web = Attachment.getAttachmentFromJson("{\"attachmentType\":25,\"att_web\":{\"title\":\"无地址\"}}");
        assertNull(ForwardPayloadBuilder.getInstance().buildResource(new SourceData(), params(web)));
        assertNull(ForwardPayloadBuilder.getInstance().buildMultipartEntity(null, new SourceData(), params(web)));

        Resource group = new Resource();
        group.setCataid("100000013");
        // Catalogue id 100000013 counts as forwardable, while 100000021, the one notes are built
        // with above, does not.
        assertTrue(ForwardPayloadBuilder.getInstance().isForwardable(group));
        group.setCataid("100000021");
        assertFalse(ForwardPayloadBuilder.getInstance().isForwardable(group));
    }

    @Test
    public void aSubjectThatFailsHalfwayGivesNoEntityToSend() {
        Attachment subject = Attachment.getAttachmentFromJson("{\"attachmentType\":3,\"att_subject\":"
                + "{\"aid\":\"s1\",\"subjectTitle\":\"专题\",\"subjectDescription\":\"没有设置的专题\"}}");
        // Even with an id, title and description, this subject gives null from
        // buildMultipartEntity, so a failure partway through building leaves nothing to send.
        assertNull(ForwardPayloadBuilder.getInstance().buildMultipartEntity(new Account(), new SourceData(), params(subject)));
    }
}
