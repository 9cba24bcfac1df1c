package com.lordavia.screencatcher.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lordavia.screencatcher.MainActivity;
import com.lordavia.screencatcher.TestStorage;
import com.lordavia.screencatcher.VideoActivity;
import com.lordavia.screencatcher.VideoPlayActivity;
import com.lordavia.screencatcher.config.DirectoryPaths;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The actions of a video row, through VideoActivity's list. */
@RunWith(RobolectricTestRunner.class)
public class VideoListAdapterTest {

    private File video;
    private VideoActivity activity;
    private ListView list;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestStorage.use();
        video = new File(DirectoryPaths.SAVE_PATH, "clip.mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[10]);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
        // The list loads inline, its result is posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        idle();
        list = activity.findViewById(R.id.video_list);
    }

    @After
    public void tearDown() {
        MainActivity.adShowCount = 0;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        list.getChildAt(0).findViewById(id).performClick();
        idle();
    }

    private String rowPath() {
        return ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.tv_file_path)).getText().toString();
    }

    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void firstImageTapShowsTipsThenTapsOpenThePlayer() {
        click(R.id.video_image);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(R.id.video_image);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), intent.getStringExtra("filePath"));
    }

    @Test
    public void renameMovesFileRowAndOrientationFlag() {
        prefs.edit().putBoolean(AppUtils.toFileName(video.getAbsolutePath()), true).apply();
        click(R.id.tv_rename);
        EditText name = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        name.setText("trip");
        ok();

        File renamed = new File(video.getParent(), "trip.mp4");
        assertFalse(video.exists());
        assertTrue(renamed.exists());
        assertEquals(renamed.getAbsolutePath(), rowPath());
        assertTrue(prefs.getBoolean(AppUtils.toFileName(renamed.getAbsolutePath()), false));
    }

    @Test
    public void renameWithEmptyNameChangesNothing() {
        click(R.id.tv_rename);
        ok();
        assertEquals(activity.getString(R.string.input_without_none), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{"clip.mp4"}, video.getParentFile().list());
        assertEquals(video.getAbsolutePath(), rowPath());
    }

    @Test
    public void deleteAsksThenRemovesFileThumbnailAndRow() throws Exception {
        File thumb = new File(DirectoryPaths.CACHE_DIR, AppUtils.toFileName(video.getAbsolutePath()));
        thumb.getParentFile().mkdirs();
        thumb.createNewFile();
        click(R.id.tv_delete);
        assertTrue(video.exists());
        ok();
        assertFalse(video.exists());
        assertFalse(thumb.exists());
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void shareStartsChooserOverTheVideo() {
        click(R.id.tv_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
