/*
 * Drives the panel that tapping the floating ball opens. Start hides the panel and counts down 3,
 * 2, 1 in a window of its own, then starts CatcherService. Stop stops the service one second later
 * and, only while auto-jump is on, opens VideoActivity with a 100 ms vibration. setUp starts the
 * ball through FloatBallServiceTest.startBall and keeps its window. Delayed steps run only when
 * idle() moves the main looper's clock forward, and tearDown resets the shared statics,
 * FloatBall.recording among them.
 */
package com.lordavia.screencatcher.widget;

import static com.lordavia.screencatcher.services.FloatBallServiceTest.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.lordavia.screencatcher.MainActivity;
import com.lordavia.screencatcher.TestStorage;
import com.lordavia.screencatcher.VideoActivity;
import com.lordavia.screencatcher.config.PrefKeys;
import com.lordavia.screencatcher.pro.R;
import com.lordavia.screencatcher.services.CatcherService;
import com.lordavia.screencatcher.services.FloatBallService;
import com.lordavia.screencatcher.services.FloatBallServiceTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FloatingBallPanelTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The first overlay window, which setUp takes right after starting the ball.
     */
    private View ball;

    @Before
    public void setUp() {
        TestStorage.use();
        MainActivity.controlView = new View(app);
        FloatBallServiceTest.startBall(app);
        ball = windows(app).get(0);
    }

    @After
    public void tearDown() {
        FloatBallService.projectionData = null;
        FloatBallService.resultCode = 0;
        FloatBall.recording = false;
        MainActivity.controlView = null;
    }

    /** Taps the ball and returns the panel's shown button with this text. */
    private TextView panelButton(int text) {
        // Each call taps the ball first, and the panel is then the second window.
        ball.performClick();
        ArrayList<View> found = new ArrayList<>();
        // The panel can hold views with this text that are not shown, so only the first shown one
        // is returned.
        windows(app).get(1).findViewsWithText(found, app.getString(text), View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown()) {
                return (TextView) view;
            }
        }
        throw new AssertionError("no shown " + app.getString(text));
    }

    private void idle(int seconds) {
        // Runs every main-looper task due within the given seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private Intent startRecording() {
        TextView start = panelButton(R.string.start);
        assertTrue(start.isClickable());
        start.performClick();
        // The panel hides and the countdown shows 3, 2, 1.
        assertEquals(2, windows(app).size());
        TextView count = windows(app).get(1).findViewById(R.id.count_down);
        assertEquals("3", count.getText().toString());
        idle(1);
        assertEquals("2", count.getText().toString());
        idle(1);
        assertEquals("1", count.getText().toString());
        // No service starts until the third second has passed.
        assertNull(shadowOf(app).getNextStartedService());
        idle(1);
        Intent record = shadowOf(app).getNextStartedService();
        assertEquals(CatcherService.class.getName(), record.getComponent().getClassName());
        // When the countdown ends its window goes, and only the ball remains.
        assertEquals(1, windows(app).size());
        return record;
    }

    @Test
    public void startCountsDownThenRecords() {
        // CatcherService records with the consent the ball service keeps.
        Robolectric.buildService(CatcherService.class, startRecording()).create().startCommand(0, 1);
        assertEquals(app.getString(R.string.start_job), ShadowToast.getTextOfLatestToast());
        // The static flag turns on once the service starts recording.
        assertTrue(FloatBall.recording);
        // The panel now shows the recording state: STOP on, START off.
        assertTrue(panelButton(R.string.stop).isClickable());
        // The panel is still open from the last call; this tap closes it so panelButton's own tap
        // opens it again.
        ball.performClick();
        assertFalse(panelButton(R.string.start).isClickable());
    }

    @Test
    public void stopEndsRecordingAndOpensVideosOnlyWhileAutoJumpIsOn() {
        startRecording();
        panelButton(R.string.stop).performClick();
        // The stop is delayed, so nothing is stopped until a second passes.
        assertNull(shadowOf(app).getNextStoppedService());
        idle(1);
        // The panel then reuses the stop intent for VideoActivity; Robolectric keeps that object.
        assertNotNull(shadowOf(app).getNextStoppedService());
        // After the stop the recording flag is cleared, VideoActivity opens and the phone vibrates
        // for 100 ms.
        assertFalse(FloatBall.recording);
        assertEquals(VideoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(100L, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());

        // A second recording counts down in full again; with auto-jump off nothing opens.
        app.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(PrefKeys.AUTO_JUMP, false).apply();
        // The second start runs the full 3, 2, 1 countdown again.
        startRecording();
        panelButton(R.string.stop).performClick();
        idle(1);
        assertEquals(CatcherService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // With auto-jump off, the service still stops but no activity opens.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
