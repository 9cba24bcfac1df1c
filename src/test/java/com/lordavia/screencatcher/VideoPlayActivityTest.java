/*
 * Checks the player screen. It takes the path from the "filePath" extra, goes fullscreen, sets
 * that path on its VideoView and starts it. It shows a file_path_fail toast when no path is given.
 * It asks for portrait only when the PrefKeys preferences hold true under the AppUtils.toFileName
 * key of the file's path. Each test gets an empty clip.mp4 in freshly emptied storage.
 */
package com.lordavia.screencatcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;
import android.widget.VideoView;

import com.lordavia.screencatcher.config.PrefKeys;
import com.lordavia.screencatcher.pro.R;
import com.lordavia.screencatcher.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    private File video;

    @Before
    public void setUp() throws Exception {
        // TestStorage.use returns the emptied root, so the clip sits directly under it.
        video = new File(TestStorage.use(), "clip.mp4");
        video.createNewFile();
    }

    @After
    public void tearDown() {
        // Opening the player adds to the static ad count, so the count is zeroed between tests.
        MainActivity.adShowCount = 0;
    }

    private VideoPlayActivity play(String path) {
        // A null path still stores the extra, but getStringExtra returns null just as it would if
        // the extra were missing.
        Intent intent = new Intent().putExtra("filePath", path);
        return Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
    }

    @Test
    public void playsTheGivenFileFullscreen() {
        VideoPlayActivity activity = play(video.getAbsolutePath());
        int flags = activity.getWindow().getAttributes().flags;
        // Masks off the other window flags so only the fullscreen bit is compared.
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ShadowVideoView view = shadowOf((VideoView) activity.findViewById(R.id.video_view));
        assertEquals(video.getAbsolutePath(), view.getVideoPath());
        // START is the state ShadowVideoView records once playback has been started.
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
        // Unflagged files keep the orientation they have.
        assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void noPathToastsFailure() {
        play(null);
        assertEquals(AppUtils.getString(R.string.file_path_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void flaggedFilePlaysInPortrait() {
        // The key is the path run through AppUtils.toFileName, and true marks the file to play in
        // portrait.
        RuntimeEnvironment.getApplication().getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(AppUtils.toFileName(video.getAbsolutePath()), true).apply();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, play(video.getAbsolutePath()).getRequestedOrientation());
    }
}
