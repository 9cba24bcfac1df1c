/*
 * Drives each action on a row of VideoActivity's list. Tapping the image shows a tips popup the
 * first time and opens VideoPlayActivity afterwards. Rename moves the file, the row and the
 * orientation flag kept under the file's name key, and rejects empty or taken names with a toast.
 * Delete asks first, then removes the file, its cached thumbnail and its row. Share starts a
 * chooser over an ACTION_SEND of the video, and a served ad view moves into whichever row binds
 * it. setUp creates clip.mp4 and opens the list, so row 0 starts as that clip.
 */
package com.lordavia.screencatcher.adapter;

import static com.lordavia.screencatcher.VideoActivityTest.rowNames;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lordavia.screencatcher.MainActivity;
import com.lordavia.screencatcher.TestStorage;
import com.lordavia.screencatcher.VideoActivity;
import com.lordavia.screencatcher.VideoActivityTest;
import com.lordavia.screencatcher.VideoPlayActivity;
import com.lordavia.screencatcher.config.DirectoryPaths;
import com.lordavia.screencatcher.config.PrefKeys;
import com.lordavia.screencatcher.pro.R;
import com.lordavia.screencatcher.services.AdsTest;
import com.lordavia.screencatcher.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The actions of a video row, through VideoActivity's list. */
@RunWith(RobolectricTestRunner.class)
public class VideoListAdapterTest {

    private File video;
    private VideoActivity activity;

    @Before
    public void setUp() throws Exception {
        TestStorage.use();
        video = VideoActivityTest.video("clip.mp4", 1_000_000);
        activity = VideoActivityTest.open();
    }

    @After
    public void tearDown() {
        // Screens opened here add to the static ad count, so it is zeroed after each test.
        MainActivity.adShowCount = 0;
    }

    /**
     * Clicks a view in the first row, then idles the main looper so anything the click posted has
     * run.
     */
    private void click(int id) {
        ((ListView) activity.findViewById(R.id.video_list)).getChildAt(0).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void ok() {
        // Confirms the most recent alert dialog, which is the one the last click opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstImageTapShowsTipsThenTapsOpenThePlayer() {
        click(R.id.video_image);
        // The first tap only shows a popup and starts no activity.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(R.id.video_image);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), intent.getStringExtra("filePath"));
    }

    @Test
    public void renameMovesFileRowAndOrientationFlag() {
        SharedPreferences prefs = activity.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
        // The flag is stored under the old path's key; after the rename it must be found under the
        // new path's key.
        prefs.edit().putBoolean(AppUtils.toFileName(video.getAbsolutePath()), true).apply();
        click(R.id.tv_rename);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("trip");
        ok();

        // The name is typed without an extension and comes out as "trip.mp4".
        File renamed = new File(video.getParent(), "trip.mp4");
        assertArrayEquals(new String[]{"trip.mp4"}, video.getParentFile().list());
        assertArrayEquals(new String[]{"trip.mp4"}, rowNames(activity));
        assertTrue(prefs.getBoolean(AppUtils.toFileName(renamed.getAbsolutePath()), false));
    }

    @Test
    public void renameWithEmptyOrTakenNameChangesNothing() throws Exception {
        click(R.id.tv_rename);
        // Confirming with nothing typed shows the input_without_none toast and leaves the file and
        // the row as they were.
        ok();
        assertEquals(activity.getString(R.string.input_without_none), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{"clip.mp4"}, video.getParentFile().list());
        assertArrayEquals(new String[]{"clip.mp4"}, rowNames(activity));

        // trip.mp4 is newer, so after reopening it is row 0; renaming it to "clip" collides with
        // clip.mp4.
        File other = VideoActivityTest.video("trip.mp4", 2_000_000);
        activity = VideoActivityTest.open();
        String[] rows = rowNames(activity);
        click(R.id.tv_rename);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("clip");
        ok();
        assertEquals(activity.getString(R.string.rename_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(video.exists() && other.exists());
        // The rows keep the order captured before the attempt.
        assertArrayEquals(rows, rowNames(activity));
    }

    @Test
    public void deleteAsksThenRemovesFileThumbnailAndRow() throws Exception {
        File thumb = new File(DirectoryPaths.CACHE_DIR, AppUtils.toFileName(video.getAbsolutePath()));
        // The thumbnail is keyed by the video's path through toFileName, which is how delete finds
        // it.
        thumb.createNewFile();
        click(R.id.tv_delete);
        // Delete asks first, and the file stays until the dialog is confirmed.
        assertTrue(video.exists());
        ok();
        assertFalse(video.exists());
        assertFalse(thumb.exists());
        assertEquals(0, rowNames(activity).length);
    }

    @Test
    public void adRowMovesToTheContainerItIsBoundTo() {
        View ad = new View(activity);
        // serve makes the banner manager hand out this view, so the reopened list places it in a
        // row.
        AdsTest.serve(ad);
        try {
            activity = VideoActivityTest.open();
            ListView list = activity.findViewById(R.id.video_list);
            // After the list opens, the ad already sits in a row.
            assertNotNull(ad.getParent());
            // The list binds the ad into a new row while the old row still holds it.
            View row = list.getAdapter().getView(0, null, list);
            // getView with no convert view builds a new row, and the ad must have moved into that
            // row's root; a view can have only one parent.
            assertSame(row.findViewById(R.id.root), ad.getParent());
        } finally {
            // serve(null) clears the placements and the provider so later tests get no ad.
            AdsTest.serve(null);
        }
    }

    @Test
    public void shareStartsChooserOverTheVideo() {
        click(R.id.tv_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The original send intent travels inside the chooser's EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        // The stream is a file Uri of the video itself.
        assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
