/*
 * Follows a reminder from ReminderManager scheduling an alarm, through ReminderReceiver posting a
 * notification, to ReminderOpenActivity opening the note named in the attachment JSON. It also
 * checks the callback's openAttachment and openLive. Shadows read the scheduled alarm and the
 * posted notification, so the test fires the alarm directly instead of waiting for real time.
 */
package com.elnoren.mobile.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.elnoren.mobile.group.ui.GroupTopicActivity;
import com.elnoren.mobile.live.LivePlayActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.reminder.ui.ReminderOpenActivity;
import com.elnoren.reminder.ui.ReminderReceiver;
import com.elnoren.reminder.util.ReminderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ReminderActionHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aFiredReminderOpensItsNoteWhenTapped() {
        RemindBean remind = new RemindBean();
        remind.setTitle("交作业");
        remind.setCreatTime(1);
        // A remind time a minute ahead makes an alarm get scheduled; the test then delivers that
        // alarm's intent by hand.
        remind.setRemindTime(System.currentTimeMillis() + 60000);
        // attachmentType 2 with att_note: the note's cid is expected to arrive as the "noteId"
        // extra and noteBookName as "notebookName".
        ReminderManager.createReminds(app, Collections.singletonList(remind),
                "{\"attachmentType\":2,\"att_note\":{\"cid\":\"n-7\",\"noteBookCid\":\"b-1\",\"noteBookName\":\"课堂笔记\"}}");

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // alarm.operation is the scheduled PendingIntent; getSavedIntent recovers the intent it
        // wraps.
        new ReminderReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("交作业", shadowOf(notification).getContentTitle().toString());

        ReminderOpenActivity tapped = Robolectric.buildActivity(ReminderOpenActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        Intent next = shadowOf(tapped).getNextStartedActivity();
        assertEquals(ShowNoteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("n-7", next.getStringExtra("noteId"));
        assertEquals("课堂笔记", next.getStringExtra("notebookName"));
    }

    @Test
    public void topicsOpenOnlyWithTheirGroupAndLivesOpenTheLiveScreen() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A topic attachment with no att_group must start nothing.
        ReminderManager.getCallback().openAttachment(host, "{\"attachmentType\":1,\"att_topic\":{\"id\":5}}");
        assertNull(shadowOf(host).getNextStartedActivity());

        // With a group present, topic id 5 is passed on as a long "topicId" extra to
        // GroupTopicActivity.
        ReminderManager.getCallback().openAttachment(host, "{\"attachmentType\":1,\"att_topic\":{\"id\":5,\"att_group\":{\"id\":\"g1\"}}}");
        Intent topic = shadowOf(host).getNextStartedActivity();
        assertEquals(GroupTopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(5L, topic.getLongExtra("topicId", 0));

        ReminderManager.getCallback().openLive(host, "{\"streamName\":\"stream-1\",\"liveTitle\":\"化学\"}");
        assertEquals(LivePlayActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
