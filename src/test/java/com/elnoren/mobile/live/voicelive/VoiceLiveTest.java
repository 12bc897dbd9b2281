/*
 * Exercises voice live end to end against StubServer, whose CourseRoutes record live logs, pushing
 * streams, play requests per stream and saved micro courses. The first test starts a live from
 * TeacherCourseActivity and counts PushStartEvents through this test's own EventBus subscription.
 * It then taps the floating recording ball to reach VoiceActivity, waits for the push to stop, and
 * ends and saves the recording. The second test drives LivePlayer alone: it keeps reloading a
 * stream that errors until the stream is pushed, then stops.
 */
package com.elnoren.mobile.live.voicelive;

import static com.elnoren.TestSupport.logIn;
import static com.elnoren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;
import com.elnoren.mobile.live.event.PushStartEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.CourseRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VoiceLiveTest {
    /**
     * Atomic because EventBus calls a default subscriber on whichever thread posts the event,
     * which need not be the test thread.
     */
    private final AtomicInteger pushStarts = new AtomicInteger();

    @Subscribe
    public void onPushStart(PushStartEvent event) {
        pushStarts.incrementAndGet();
    }

    @Test
    public void aTeachersVoiceLivePushesOpensTheListenerScreenAndSavesAMicroCourse() throws Exception {
        StubServer.start();
        logIn("teacher1");
        // Registered before the tap so the first PushStartEvent is counted; unregistered at the
        // end of the test.
        EventBus.getDefault().register(this);
        Course course = new Course();
        course.id = "c1";
        course.name = "高等数学";
        final TeacherCourseActivity activity = Robolectric.buildActivity(TeacherCourseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TeacherCourseActivity.class).putExtra("course", (android.os.Parcelable) course))
                .setup().get();
        activity.findViewById(R.id.btn_voice_live).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !CourseRoutes.liveLogs.isEmpty();
            }
        });
        assertEquals(1, pushStarts.get());
        // The match includes a backslash before the quote, so logType 1 sits in JSON that is
        // itself escaped inside the log body.
        assertTrue(CourseRoutes.liveLogs.get(0).contains("logType\\\":1"));

        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The floating ball is the newest view in the window manager, so it is taken from the end
        // of the list.
        View ball = windows.get(windows.size() - 1);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap, which starts VoiceActivity
        // with its params.
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VoiceActivity.class.getName(), next.getComponent().getClassName());
        final VoiceParams params = (VoiceParams) next.getSerializableExtra(RecordingBallView.PARAMS_KEY);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Opening the listener screen ends the push; the play counts below rely on the
                // stream no longer being live.
                return !CourseRoutes.pushing.contains(params.getStreamName());
            }
        });

        VoiceActivity voice = Robolectric.buildActivity(VoiceActivity.class, next).setup().get();
        // the stopped stream's recording prepares at once: no reloads follow
        waitFor(() -> CourseRoutes.plays.containsKey(params.getStreamName()));
        // Leaves 500 ms for any extra reload to show before the count is checked to be exactly
        // one.
        final long settled = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(1, CourseRoutes.plays.get(params.getStreamName()).get());
        voice.findViewById(R.id.btn_end).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Ending shows a popup whose save button stores the recording as a micro course for c1.
        popup.getContentView().findViewById(R.id.btn_save_suke).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CourseRoutes.savedMicroCourses.containsKey("c1");
            }
        });
        assertTrue(CourseRoutes.uploadedLogs.get("2002").get(0).contains("\"courseId\":\"c1\""));
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void thePlayerReloadsAfterAnErrorUntilTheStreamPlays() throws Exception {
        StubServer server = StubServer.start();
        final String url = server.url() + "/live/play?stream=late";
        LivePlayer player = LivePlayer.getInstance();
        player.initPlayer(RuntimeEnvironment.getApplication(), url);
        player.prepare(url);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // While nothing pushes "late", each play fails; three requests prove the player
                // retries after errors.
                return CourseRoutes.plays.containsKey("late") && CourseRoutes.plays.get("late").get() >= 3;
            }
        });
        CourseRoutes.pushing.add("late");
        // once the stream is live, the reloads stop: the count settles
        final int[] last = {-1};
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                int now = CourseRoutes.plays.get("late").get();
                boolean settled = now == last[0];
                last[0] = now;
                Thread.sleep(200);
                return settled;
            }
        });
        // Releasing the player and dropping the stream keep this stream out of other tests.
        player.release();
        CourseRoutes.pushing.remove("late");
    }
}
