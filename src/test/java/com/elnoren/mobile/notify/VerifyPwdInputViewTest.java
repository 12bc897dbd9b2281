/*
 * Checks that deleting and retyping a digit restarts its visible period. "2" is typed 300 ms after
 * "1" and still shows at 600 ms, 300 ms after the retype; by 900 ms it is masked, while
 * getInputText keeps the real digit.
 */
package com.elnoren.mobile.notify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.elnoren.mobile.notify.widget.VerifyPwdInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VerifyPwdInputViewTest {

    @Test
    public void aRetypedDigitShowsForItsOwnHalfSecond() {
        VerifyPwdInputView pin = new VerifyPwdInputView(RuntimeEnvironment.getApplication());
        TextView first = (TextView) pin.getChildAt(0);
        pin.appendDigit("1");
        idle(300);
        pin.deleteDigit();
        pin.appendDigit("2");
        idle(300);
        assertEquals("2", first.getText().toString());
        idle(300);
        assertEquals("●", first.getText().toString());
        assertEquals("2", pin.getInputText());
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward, running delayed posts that fall due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
