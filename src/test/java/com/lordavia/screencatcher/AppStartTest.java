package com.lordavia.screencatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lordavia.screencatcher.pro.R;
import com.lordavia.screencatcher.services.AdsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * The app's start, as the README runs it: Android creates MyApplication and launches the launcher
 * activity, SplashActivity, which hands over to MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private SplashActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof MyApplication);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private void assertStartedMain(SplashActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        assertTrue(main.get().findViewById(R.id.btn_float_ball).isShown());
        System.out.println("Started " + splash.getClass().getSimpleName() + ", then " + main.get().getClass().getSimpleName());
    }

    @Test
    public void splashHandsOverToMainActivity() throws Exception {
        SplashActivity splash = launch();
        // The app loads on the thread pool; with no ad the splash waits 500 ms, then 500 ms more.
        MyApplication.getThreadPool().submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertStartedMain(splash);
    }

    @Test
    public void shownAdKeepsTheSplashForItsFifteenSeconds() throws Exception {
        // The shimmer's frames would otherwise move the clock on while the splash shows.
        ShadowChoreographer.setPaused(true);
        AdsTest.serve(new View(RuntimeEnvironment.getApplication()));
        try {
            SplashActivity splash = launch();
            MyApplication.getThreadPool().submit(() -> { }).get();
            // A second at a time, so that what each timeout posts runs too.
            for (int second = 1; second <= 16; second++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                if (second == 14) {
                    assertNull(shadowOf(splash).getNextStartedActivity());
                }
            }
            assertStartedMain(splash);
        } finally {
            AdsTest.serve(null);
        }
    }

    @Test
    public void skipStartsMainActivityAtOnce() {
        SplashActivity splash = launch();
        splash.findViewById(R.id.tv_skip).performClick();
        assertStartedMain(splash);
        // A later timeout starts nothing more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
