/*
 * Hops from activity to activity by building each started Intent's class under Robolectric, with a
 * 15 s first deadline that is reset to 1 s after every hop. It then prints the final screen's
 * shown texts and draws that screen, in native graphics mode, into a 480 by 800 bitmap.
 */
package com.elnoren.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stubserver.StubServer;

/**
 * The app's start, run by hand (see README): launches SplashActivity under Robolectric with the
 * stand-in server running, follows the app to its main screen, prints what it shows and writes
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + StubServer.start().url());
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next;
        long deadline = System.currentTimeMillis() + 15000;
        // Loops while an Intent is pending or the deadline is not yet reached. The final screen is
        // therefore one that started nothing for a full second, or the splash if it started
        // nothing in 15 s.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null || System.currentTimeMillis() < deadline) {
            if (next != null) {
                // The class is loaded by name and built with the Intent itself, so its extras
                // reach the new activity.
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                deadline = System.currentTimeMillis() + 1000;
            }
            Thread.sleep(20);
            // Runs what the activities posted to the main thread, which is how they get to start
            // the next screen.
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Measures and lays out the decor at exactly the bitmap's 480 by 800, so draw has a size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory; FileOutputStream fails if target does not exist.
        File png = new File("target/start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first. isShown leaves out views that are hidden or sit under a hidden
     * parent.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
