/*
 * Checks the screen-recording service under Robolectric. Each test puts a capture consent into
 * FloatBallService's static fields and starts CatcherService through a ServiceController. It then
 * pulls the MediaRecorder the service built out of its private field and checks its output path,
 * size, bit rate, frame rate and audio through the recorder's shadow, along with the display
 * count, preferences and toasts. setUp and tearDown set and clear those statics and
 * CatcherService.lastVideoName, because static values outlive one test and would carry consent or
 * a file name into the next. One test swaps in a recorder shadow whose prepare throws, to follow
 * the failure path.
 */
package com.lordavia.screencatcher.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.media.MediaRecorder;

import com.lordavia.screencatcher.MainActivity;
import com.lordavia.screencatcher.MyApplication;
import com.lordavia.screencatcher.TestStorage;
import com.lordavia.screencatcher.config.PrefKeys;
import com.lordavia.screencatcher.pro.R;
import com.lordavia.screencatcher.util.AppUtils;
import com.lordavia.screencatcher.util.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CatcherServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the service reads and writes, so edits here change how it records
     * and its own writes can be checked afterwards.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
    /**
     * Set by record() or by a test directly, so that test can later destroy the service it
     * started.
     */
    private ServiceController<CatcherService> controller;

    @Before
    public void setUp() {
        TestStorage.use();
        // Without a consent in these two statics the service takes the path checked in
        // withoutConsentAsksAgainAndStops.
        FloatBallService.resultCode = Activity.RESULT_OK;
        FloatBallService.projectionData = new Intent();
    }

    @After
    public void tearDown() {
        FloatBallService.projectionData = null;
        FloatBallService.resultCode = 0;
        // The service writes this static name on each start, so it is cleared to keep one test's
        // file name out of the next.
        CatcherService.lastVideoName = null;
    }

    private ShadowMediaRecorder record() {
        // Creates the service and delivers one start command with flags 0 and start id 1, the
        // order the system uses.
        controller = Robolectric.buildService(CatcherService.class).create().startCommand(0, 1);
        // The recorder is private, so it is read by field name; renaming mMediaRecorder in the
        // service breaks every test that calls this.
        return shadowOf((MediaRecorder) ReflectionHelpers.getField(controller.get(), "mMediaRecorder"));
    }

    private static void assertVideo(int w, int h, int bitRate, int fps, ShadowMediaRecorder r) {
        // All four values go into one string, so a failure shows every mismatch at once; for
        // example, a 1080x1920 screen at medium quality gives "1080x1920 10368000 45".
        assertEquals(w + "x" + h + " " + bitRate + " " + fps,
                r.getVideoWidth() + "x" + r.getVideoHeight() + " " + r.getVideoEncodingBitRate() + " " + r.getVideoFrameRate());
    }

    private static String stamp() {
        // The same timestamp pattern the expected file names use, down to the second.
        return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
    }

    @Test
    public void recordsTheScreenUntilDestroyed() {
        // Stamps are taken on both sides of the start, so the name matches one of them even if the
        // clock's second ticks over while the service starts.
        String before = stamp();
        ShadowMediaRecorder recorder = record();
        String after = stamp();
        File file = new File(recorder.getOutputPath());
        assertEquals(StorageUtils.getVideoDir(app), file.getParentFile());
        assertTrue(file.getName(), file.getName().equals("Medium_" + before + ".mp4")
                || file.getName().equals("Medium_" + after + ".mp4"));
        // The service publishes the name of the file it is writing in this static.
        assertEquals(file.getName(), CatcherService.lastVideoName);
        // Medium quality, portrait, no sound: full screen, 5 bits a pixel, 45 fps.
        int w = MyApplication.getScreenWidth(), h = MyApplication.getScreenHeight();
        assertVideo(w, h, w * 5 * h, 45, recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // The screen is mirrored into the recorder through a virtual display.
        DisplayManager displays = app.getSystemService(DisplayManager.class);
        // Two displays are the default one plus the virtual display feeding the recorder; after
        // destroy the count drops back to one.
        assertEquals(2, displays.getDisplays().length);
        assertTrue(prefs.getAll().isEmpty()); // portrait: no orientation flag
        assertEquals(app.getString(R.string.start_job), ShadowToast.getTextOfLatestToast());

        // Destroying the service shows the stop toast, releases the recorder and removes the
        // virtual display.
        controller.destroy();
        assertEquals(app.getString(R.string.stop_job), ShadowToast.getTextOfLatestToast());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals(1, displays.getDisplays().length);
    }

    @Test
    @Config(qualifiers = "land")
    public void lowQualityLandscapeWithSound() {
        // Quality 0 is Low; apply() updates the in-memory preferences at once, so the service
        // reads these values when it starts.
        prefs.edit().putInt(PrefKeys.VIDEO_QUALITY, 0).putBoolean(PrefKeys.VOICE_ENABLED, true).apply();
        ShadowMediaRecorder recorder = record();
        // Confirms the "land" qualifier reached the app before the size expectations below rely on
        // it.
        assertTrue(MyApplication.isLandscape());
        assertTrue(new File(recorder.getOutputPath()).getName().startsWith("Low_"));
        // Landscape takes the width from the screen's height; low quality halves both, 1 bit a pixel.
        int w = MyApplication.getScreenHeight() / 2, h = MyApplication.getScreenWidth() / 2;
        assertVideo(w, h, w * h, 30, recorder);
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(MediaRecorder.AudioEncoder.AAC, recorder.getAudioEncoder());
        // In landscape the service stores a true flag keyed by the video's file name, the entry
        // left out in portrait in the first test.
        assertTrue(prefs.getBoolean(AppUtils.toFileName(recorder.getOutputPath()), false));
    }

    /** A recorder that fails to prepare, as a device's can for a path or size it can't take. */
    @Implements(MediaRecorder.class)
    public static class ShadowUnpreparedRecorder extends ShadowMediaRecorder {
        /**
         * Static so the test can reach the recorder's shadow after the service has thrown the
         * recorder away.
         */
        static MediaRecorder last;
        /**
         * Filled in by Robolectric with the MediaRecorder this shadow belongs to.
         */
        @RealObject MediaRecorder real;

        @Implementation
        protected void prepare() {
            // Saved before the throw, since nothing after the throw runs.
            last = real;
            throw new IllegalStateException("prepare failed");
        }
    }

    @Test
    @Config(shadows = ShadowUnpreparedRecorder.class)
    public void failedPrepareReleasesTheRecorderAndStops() {
        // Started directly rather than through record(), whose shadowOf cast expects the default
        // recorder shadow.
        controller = Robolectric.buildService(CatcherService.class).create().startCommand(0, 1);
        // After the failed prepare the service stops itself, releases the recorder, and leaves
        // only the default display.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(ShadowUnpreparedRecorder.last).getState());
        assertEquals(1, app.getSystemService(DisplayManager.class).getDisplays().length);
    }

    @Test
    public void withoutConsentAsksAgainAndStops() {
        // With no consent, the service shows a toast, opens MainActivity to ask again, and stops
        // itself.
        FloatBallService.projectionData = null;
        controller = Robolectric.buildService(CatcherService.class).create().startCommand(0, 1);
        assertEquals(app.getString(R.string.try_again_without_permission), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
