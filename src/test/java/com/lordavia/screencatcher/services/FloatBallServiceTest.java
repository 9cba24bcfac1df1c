/*
 * Drives the floating-ball overlay service. It follows consent from MainActivity's button into the
 * service, where the result code and data are kept in static fields for CatcherService. It also
 * checks that repeated and sticky restarts leave a single ball, how a long press behaves, and what
 * destroy removes. The two public static helpers are shared with FloatingBallPanelTest, which
 * starts the ball the same way and finds the ball and panel among the window manager's views.
 */
package com.lordavia.screencatcher.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;

import com.lordavia.screencatcher.MainActivity;
import com.lordavia.screencatcher.TestStorage;
import com.lordavia.screencatcher.config.PrefKeys;
import com.lordavia.screencatcher.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatBallServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestStorage.use();
        MainActivity.controlView = new View(app);
    }

    @After
    public void tearDown() {
        FloatBallService.projectionData = null;
        FloatBallService.resultCode = 0;
        // MainActivity.controlView and the consent fields are statics shared across tests, so each
        // is reset after every test.
        MainActivity.controlView = null;
    }

    /** Starts the ball as MainActivity does after a granted consent. */
    public static ServiceController<FloatBallService> startBall(Context context) {
        // The consent travels as the "code" and "data" extras, the result code and the intent
        // returned by the capture request.
        Intent intent = new Intent(context, FloatBallService.class)
                .putExtra("code", Activity.RESULT_OK).putExtra("data", new Intent());
        return Robolectric.buildService(FloatBallService.class, intent).create().startCommand(0, 1);
    }

    /** The overlay windows on the display, the ball first. */
    public static List<View> windows(Context context) {
        // Views added through the window manager, in the order they were added; the cast relies on
        // Robolectric's shadow of the window service.
        return ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void consentFromMainActivityStartsTheBall() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The button asks for capture consent with startActivityForResult; receiveResult then
        // hands back RESULT_OK and an intent whose "consent" action lets the later check recognise
        // this exact intent.
        main.findViewById(R.id.btn_float_ball).performClick();
        ShadowActivity shadow = shadowOf(main);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent("consent"));
        // MainActivity starts the service from the result; the test builds the service from that
        // same intent, so the extras are the ones MainActivity wrote.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(FloatBallService.class.getName(), start.getComponent().getClassName());

        FloatBallService service = Robolectric.buildService(FloatBallService.class, start)
                .create().startCommand(0, 1).get();
        // The service runs in the foreground, and its notification title is the run_background
        // string.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.run_background), notification.extras.getString(Notification.EXTRA_TITLE));
        // The consent is kept for CatcherService.
        assertEquals(Activity.RESULT_OK, FloatBallService.resultCode);
        assertEquals("consent", FloatBallService.projectionData.getAction());
        assertTrue(windows(app).stream().anyMatch(v -> v instanceof ImageView));
    }

    @Test
    public void laterStartsKeepTheOneBall() {
        ServiceController<FloatBallService> controller = startBall(app);
        // A second start, then an intent-less restart, must not add a second ball or drop the
        // stored consent.
        controller.startCommand(0, 2);
        // The system restarts a sticky service with no intent: the consent stays.
        controller.get().onStartCommand(null, 0, 3);
        assertEquals(1, windows(app).size());
        assertEquals(Activity.RESULT_OK, FloatBallService.resultCode);
        controller.destroy();
        // Destroy removes every overlay window the service added.
        assertTrue(windows(app).isEmpty());
    }

    @Test
    public void longPressOpensMainWithVibrationWhileOn() {
        startBall(app);
        View ball = windows(app).get(0);
        ball.performLongClick();
        // With the default preference, a long press opens MainActivity and vibrates for 100 ms.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(100L, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());

        // With long-click-open turned off, the same long press starts nothing.
        app.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(PrefKeys.KEY_LONG_CLICK_OPEN, false).apply();
        ball.performLongClick();
        // getNextStartedActivity removes what it returns, so the earlier check has already taken
        // the first start, and null here means no new one.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void stoppingTheServiceRemovesBallAndPanelAndStopsRecording() {
        ServiceController<FloatBallService> controller = startBall(app);
        // Tapping the ball opens the panel as a second window.
        windows(app).get(0).performClick();
        assertEquals(2, windows(app).size());
        // Makes ActivityManager report CatcherService as running, so destroying the ball service
        // also stops the recording.
        ActivityManager.RunningServiceInfo recording = new ActivityManager.RunningServiceInfo();
        recording.service = new ComponentName(app, CatcherService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(recording));
        controller.destroy();
        assertTrue(windows(app).isEmpty());
        // The stop request recorded by Robolectric names CatcherService.
        assertEquals(CatcherService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
