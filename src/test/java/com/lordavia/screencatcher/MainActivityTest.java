/*
 * Drives the main screen under Robolectric. The float-ball button must first ask for
 * screen-capture consent through MediaProjectionManager, and only an OK result starts
 * FloatBallService. That service then holds the code and data in its static fields. The other
 * buttons open their screens, and back shows an exit dialog without finishing. Each test gets a
 * fresh activity from the field initializer, and the service's statics are cleared afterwards so
 * no test sees an earlier consent.
 */
package com.lordavia.screencatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

import com.lordavia.screencatcher.pro.R;
import com.lordavia.screencatcher.services.FloatBallService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

/** The main screen's controls. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own activity that has been
     * created, started and resumed.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final ShadowActivity shadow = shadowOf(activity);

    @After
    public void resetStatics() {
        // These statics outlive the service object, so leaving them set would let a later test
        // pass without a new grant.
        FloatBallService.resultCode = 0;
        FloatBallService.projectionData = null;
    }

    /**
     * The request must target the same component as the system's screen-capture intent. The very
     * intent that was launched is returned so that receiveResult can route the answer back to that
     * request.
     */
    private Intent askConsent() {
        activity.findViewById(R.id.btn_float_ball).performClick();
        Intent asked = shadow.getNextStartedActivityForResult().intent;
        Intent consent = ((MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .createScreenCaptureIntent();
        assertEquals(consent.getComponent(), asked.getComponent());
        return asked;
    }

    @Test
    public void floatBallStartsOnlyAfterConsent() {
        // A cancelled consent starts nothing, and getNextStartedService gives null on an empty
        // queue.
        shadow.receiveResult(askConsent(), Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedService());

        // The action name marks this data so the service's copy can be recognised afterwards.
        Intent data = new Intent("granted");
        shadow.receiveResult(askConsent(), Activity.RESULT_OK, data);
        Intent started = shadow.getNextStartedService();
        assertEquals(FloatBallService.class.getName(), started.getComponent().getClassName());
        // RESULT_OK is -1, the service's default, so the name is checked here.
        assertEquals(Activity.RESULT_OK, started.getIntExtra("code", 0));
        // The ball service takes the consent under the names MainActivity gives it.
        ServiceController<FloatBallService> ball = Robolectric.buildService(FloatBallService.class, started)
                .create().startCommand(0, 1);
        // The statics are checked only after startCommand has delivered the started intent to the
        // service.
        assertEquals(Activity.RESULT_OK, FloatBallService.resultCode);
        assertEquals("granted", FloatBallService.projectionData.getAction());
        // Ends the service's lifecycle so it does not carry over into later tests.
        ball.destroy();
    }

    @Test
    public void buttonsOpenTheirScreens() {
        // The two arrays are parallel: button i must open screen i, and each launch is taken from
        // the shadow's queue in click order.
        int[] buttons = {R.id.btn_videos, R.id.btn_settings, R.id.btn_help};
        Class<?>[] screens = {VideoActivity.class, SettingActivity.class, HelpActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void backShowsExitDialog() {
        activity.onBackPressed();
        // The fragment is added by a transaction that has not run yet; executing pending
        // transactions makes it findable under the "exit" tag.
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(activity.getFragmentManager().findFragmentByTag("exit") instanceof ExitDialogFragment);
        // Back only shows the dialog, and the activity stays open.
        assertFalse(activity.isFinishing());
    }
}
