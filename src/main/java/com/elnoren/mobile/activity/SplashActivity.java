/*
 * First screen of the app. It asks a check task whether initialisation is still needed. If so, it
 * marks the work pending, runs SplashInitRunnable on a new thread, marks it ready, and opens the
 * main screen back on the UI thread. Otherwise it opens the main screen at once. AppInitializer's
 * ready and pending flags are shared with every other launch in the process.
 */
package com.elnoren.mobile.activity;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInitializer;
import com.elnoren.mobile.app.BaseFragmentActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.util.TaskRunner;

/**
 * The launcher: initialises the app once per process off the main thread, then opens the main
 * screen.
 */
public class SplashActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // false is what TaskRunner is given alongside the check task; the cast unboxes the Boolean
        // it returns.
        if ((Boolean) TaskRunner.execute(false, new SplashCheckTask(this))) {
            final AppInitializer initializer = AppInitializer.getInstance();
            // Pending is set before the thread starts, so a second launch that checks meanwhile
            // sees the work under way and does not start it again.
            initializer.setPending(true);
            final Runnable init = new SplashInitRunnable(this, getApplication());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    init.run();
                    // Ready is set before pending is cleared. In the other order, checkInit would
                    // briefly see both flags false and report that initialisation is still needed.
                    initializer.setReady(true);
                    initializer.setPending(false);
                    // Work that touches the activity goes back to the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openMain();
                        }
                    });
                }
            }).start();
        } else {
            openMain();
        }
    }

    /**
     * @return whether the app still has to be initialised: not done yet and not under way
     */
    Boolean checkInit() {
        AppInitializer initializer = AppInitializer.getInstance();
        // True only when neither flag is set.
        return !initializer.getReady() && !initializer.getPending();
    }

    private void openMain() {
        startActivity(new Intent(this, MainTabActivity.class));
        // Finishing the splash keeps Back on the main screen from returning to it.
        finish();
    }
}
