/*
 * Goes through SettingActivity's own controls, picking quality item 2 in the dialog and turning on
 * sound. It then starts CatcherService with a consent put into FloatBallService's statics and
 * checks that the recorder uses those choices: microphone audio, the High bit rate and frame rate,
 * and a file in the save directory named after the quality label. resetStatics clears the values
 * both services keep between tests.
 */
package com.lordavia.screencatcher.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaRecorder;

import com.lordavia.screencatcher.MyApplication;
import com.lordavia.screencatcher.SettingActivity;
import com.lordavia.screencatcher.TestStorage;
import com.lordavia.screencatcher.config.DirectoryPaths;
import com.lordavia.screencatcher.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** What the settings screen saves is what the recorder uses. */
@RunWith(RobolectricTestRunner.class)
public class RecorderSettingsTest {

    @Before
    public void setUp() {
        TestStorage.use();
    }

    @After
    public void resetStatics() {
        FloatBallService.resultCode = 0;
        FloatBallService.projectionData = null;
        CatcherService.lastVideoName = null;
    }

    @Test
    public void savedQualityAndSoundReachTheRecorder() {
        Application app = RuntimeEnvironment.getApplication();
        // Audio permission is granted before the settings screen opens, so the sound button is
        // pressed with the permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_video_quality).performClick();
        // Item 2 is the third quality, the same index used below to read its label.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        settings.findViewById(R.id.btn_video_voice).performClick();

        FloatBallService.resultCode = Activity.RESULT_OK;
        // The consent CatcherService expects to find in FloatBallService's statics.
        FloatBallService.projectionData = new Intent();
        ServiceController<CatcherService> service = Robolectric.buildService(CatcherService.class).create()
                .startCommand(0, 1);
        MediaRecorder recorder = ReflectionHelpers.getField(service.get(), "mMediaRecorder");
        ShadowMediaRecorder shadow = shadowOf(recorder);

        assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
        // Quality 2 (High) in portrait: width * 8 * height bps at 60 fps.
        int width = MyApplication.getScreenWidth();
        int height = MyApplication.getScreenHeight();
        // Confirms portrait, so the bit-rate check multiplies width by height without swapping
        // them.
        assertTrue(height > width);
        // For example, 1080x1920 at 8 bits a pixel gives 16588800.
        assertEquals(width * 8 * height, shadow.getVideoEncodingBitRate());
        assertEquals(60, shadow.getVideoFrameRate());
        File file = new File(shadow.getOutputPath());
        assertEquals(new File(DirectoryPaths.SAVE_PATH), file.getParentFile());
        String high = app.getResources().getStringArray(R.array.video_quality)[2];
        // The name starts with the quality label from resources followed by an underscore, so it
        // follows the label's text rather than a fixed word.
        assertTrue(file.getName(), file.getName().startsWith(high + "_"));
        assertEquals(file.getName(), CatcherService.lastVideoName);
        // Releases the recorder and the virtual display the start created.
        service.destroy();
    }
}
