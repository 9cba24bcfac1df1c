/*
 * Checks the settings screen under Robolectric. Each toggle writes its boolean to the PrefKeys
 * preferences at once. The sound toggle first requests RECORD_AUDIO with request code 11 and
 * stores only on a grant; on denial it goes back to "OFF". The quality dialog stores the chosen
 * item's index. Clearing the cache empties DirectoryPaths.CACHE_DIR and updates the shown size.
 * Preferences are read through the application, which shares the file with the activity.
 */
package com.lordavia.screencatcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.lordavia.screencatcher.config.DirectoryPaths;
import com.lordavia.screencatcher.config.PrefKeys;
import com.lordavia.screencatcher.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * The same single permission the screen requests, compared by content with assertArrayEquals.
     */
    private static final String[] AUDIO = {Manifest.permission.RECORD_AUDIO};
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestStorage.use();
        // Opened through the application under the same name the activity uses, so the test sees
        // the activity's writes.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        // adShowCount is static and screens that count their opens change it, so it is zeroed to
        // keep tests independent.
        MainActivity.adShowCount = 0;
    }

    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static String text(SettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void eachToggleStoresItsPreferenceAtOnce() {
        // With the permission already granted, the sound toggle stores its value right away
        // instead of waiting for a permission answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AUDIO);
        SettingActivity activity = open();
        // Sound starts off, the other two on.
        activity.findViewById(R.id.btn_video_voice).performClick();
        activity.findViewById(R.id.btn_show_location).performClick();
        activity.findViewById(R.id.btn_auto_jump).performClick();
        // Each expected value is the opposite of the default passed to getBoolean, so a key that
        // was never written fails the check.
        assertTrue(prefs.getBoolean(PrefKeys.VOICE_ENABLED, false));
        assertFalse(prefs.getBoolean(PrefKeys.SHOW_LOCATION, true));
        assertFalse(prefs.getBoolean(PrefKeys.AUTO_JUMP, true));
    }

    @Test
    public void soundAsksForTheMicrophoneAndStoresOnGrant() {
        SettingActivity activity = open();
        activity.findViewById(R.id.btn_video_voice).performClick();
        // The shadow records the request but does not answer it, so the test must feed in the
        // result itself.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(11, request.requestCode);
        assertArrayEquals(AUDIO, request.requestedPermissions);
        // contains is used rather than getBoolean, so even a stored false would fail this check.
        assertFalse(prefs.contains(PrefKeys.VOICE_ENABLED));

        // A grant under the same code 11 finishes the toggle and stores true.
        activity.onRequestPermissionsResult(11, AUDIO, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(prefs.getBoolean(PrefKeys.VOICE_ENABLED, false));
    }

    @Test
    public void soundDenialResetsTheToggleAndStoresNothing() {
        SettingActivity activity = open();
        activity.findViewById(R.id.btn_video_voice).performClick();
        activity.onRequestPermissionsResult(11, AUDIO, new int[]{PackageManager.PERMISSION_DENIED});
        // The label goes back to "OFF", and no key is written, not even false.
        assertEquals("OFF", text(activity, R.id.btn_video_voice));
        assertFalse(prefs.contains(PrefKeys.VOICE_ENABLED));
        // An interrupted request answers with empty arrays, as a denial.
        activity = open();
        activity.findViewById(R.id.btn_video_voice).performClick();
        // An interrupted request answers with empty arrays and must be treated like a denial.
        activity.onRequestPermissionsResult(11, new String[0], new int[0]);
        assertEquals("OFF", text(activity, R.id.btn_video_voice));
        assertFalse(prefs.contains(PrefKeys.VOICE_ENABLED));
    }

    @Test
    public void qualityDialogStoresTheChosenIndexAndShowsItsName() {
        SettingActivity activity = open();
        activity.findViewById(R.id.ll_video_quality).performClick();
        // Picks the item at index 2; the stored int is that index, and tv_quality shows the same
        // entry of R.array.video_quality.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // The default of -1 means an unset key cannot pass.
        assertEquals(2, prefs.getInt(PrefKeys.VIDEO_QUALITY, -1));
        assertEquals(activity.getResources().getStringArray(R.array.video_quality)[2], text(activity, R.id.tv_quality));
    }

    @Test
    public void clearCacheEmptiesTheCacheFolder() throws Exception {
        // The file is written before the screen opens, because the size is read when the screen
        // opens.
        File thumb = new File(DirectoryPaths.CACHE_DIR, "thumb");
        thumb.getParentFile().mkdirs();
        Files.write(thumb.toPath(), new byte[2048]);
        SettingActivity activity = open();
        // 2048 bytes / 1024 = 2, shown with two decimals and a space before the unit.
        assertEquals("2.00 KB", text(activity, R.id.tv_cache_size));

        activity.findViewById(R.id.ll_clear_cache).performClick();
        // Confirming runs the clear, and idling lets the updated size appear.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the folder's contents go; the folder stays, and the size reads "0 B".
        assertEquals(0, thumb.getParentFile().list().length);
        assertEquals("0 B", text(activity, R.id.tv_cache_size));
    }
}
