/*
 * Tests the video list screen. It lists the files in DirectoryPaths.SAVE_PATH newest first by
 * modified time and skips the .txt file. While CatcherService runs, it also skips the file named
 * by CatcherService.lastVideoName. It writes a thumbnail into CACHE_DIR for each video that lacks
 * one. Tips show while the list is empty. The public static helpers create video files, open the
 * screen with its AsyncTask run inline and read row names; VideoListAdapterTest reuses them.
 */
package com.lordavia.screencatcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lordavia.screencatcher.config.DirectoryPaths;
import com.lordavia.screencatcher.pro.R;
import com.lordavia.screencatcher.services.CatcherService;
import com.lordavia.screencatcher.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Before
    public void setUp() {
        TestStorage.use();
    }

    @After
    public void tearDown() {
        // Both statics outlive a test; a leftover lastVideoName could hide a file of that name in
        // later tests.
        CatcherService.lastVideoName = null;
        MainActivity.adShowCount = 0;
    }

    /**
     * Creates an empty file in the save folder with the given modified time in milliseconds, which
     * sets the list order.
     */
    public static File video(String name, long modified) throws Exception {
        File file = new File(DirectoryPaths.SAVE_PATH, name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        file.setLastModified(modified);
        return file;
    }

    /** Opens the list; it loads inline and its result is posted to the main looper. */
    public static VideoActivity open() {
        // Runs the AsyncTask on the calling thread, but its result is still posted to the paused
        // main looper, so the idle below is required.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static String[] rowNames(VideoActivity activity) {
        ListView list = activity.findViewById(R.id.video_list);
        // Reads only the rows the ListView has laid out as children, which covers every row in
        // these short lists.
        String[] names = new String[list.getChildCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) list.getChildAt(i).findViewById(R.id.video_name)).getText().toString();
        }
        return names;
    }

    @Test
    public void listsVideosNewestFirstSkipsRecordingAndCachesThumbnailsOnce() throws Exception {
        // The order by time is rec 5 000 000, notes 4 000 000, new 3 000 000, old 1 000 000;
        // dropping rec and notes leaves new, then old.
        File old = video("old.mp4", 1_000_000);
        File fresh = video("new.mp4", 3_000_000);
        video("rec.mp4", 5_000_000);
        video("notes.txt", 4_000_000);
        // new.mp4 has a readable 100x100 frame; old.mp4 already has a thumbnail.
        String path = fresh.getAbsolutePath();
        // Robolectric's retriever gives this metadata and frame only for this path, so only
        // new.mp4 can produce a thumbnail.
        addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "100");
        addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "100");
        addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
        addFrame(path, 0, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // The thumbnail's name is the video's absolute path run through AppUtils.toFileName.
        File oldThumb = new File(DirectoryPaths.CACHE_DIR, AppUtils.toFileName(old.getAbsolutePath()));
        oldThumb.getParentFile().mkdirs();
        Files.write(oldThumb.toPath(), "cached".getBytes());
        // rec.mp4 is being recorded.
        CatcherService.lastVideoName = "rec.mp4";
        // A running CatcherService in the shadow ActivityManager, together with lastVideoName,
        // marks rec.mp4 as being recorded.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        Context context = RuntimeEnvironment.getApplication();
        info.service = new ComponentName(context, CatcherService.class);
        shadowOf(context.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(info));

        VideoActivity activity = open();

        assertArrayEquals(new String[]{"new.mp4", "old.mp4"}, rowNames(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_tips).getVisibility());
        // A non-empty file under new.mp4's key shows that its thumbnail was written.
        assertTrue(new File(DirectoryPaths.CACHE_DIR, AppUtils.toFileName(path)).length() > 0);
        // old.mp4's existing thumbnail still holds "cached", so it was not rewritten.
        assertEquals("cached", new String(Files.readAllBytes(oldThumb.toPath())));
    }

    @Test
    public void tipsShowWhileThereAreNoVideos() {
        VideoActivity activity = open();
        // With no videos, the tips are visible and the list has no rows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_tips).getVisibility());
        assertEquals(0, rowNames(activity).length);
    }

    @Test
    public void lastRecordingIsListedWhenTheServiceIsNotRunning() throws Exception {
        // No running service is set here, so the name alone does not hide the file.
        CatcherService.lastVideoName = "rec.mp4";
        video("rec.mp4", 1_000_000);
        assertArrayEquals(new String[]{"rec.mp4"}, rowNames(open()));
    }
}
