/*
 * Exercises BaseActivity's rate prompt through MainActivity. Each pause-stop-restart-resume cycle
 * counts as a return when another app's activity tops the task list, or when this screen itself
 * does. The third such return shows a dialog one second later. The dialog's rate button stores the
 * rated flag, sends ACTION_COMMENTED locally and opens the store page; no-thanks only closes it.
 * The exit sheet that back shows offers rating until the app is rated, then offers only exit. The
 * helpers fake the task list, run the lifecycle and advance the main looper.
 */
package com.lordavia.screencatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.lordavia.screencatcher.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

/** On the main screen: BaseActivity's rate prompt and the exit sheet that back shows. */
@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {
    /**
     * The controller drives the lifecycle of the same activity that main refers to.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        TestStorage.use();
        // The first launch in setup is not a return: the tests below still need three further
        // returns before the prompt shows.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    private boolean rated() {
        // Reads the flag from the same preferences file that rating writes, falling back to false
        // when it was never written.
        return main.getSharedPreferences(PrefsNames.PREF_FILE, Context.MODE_PRIVATE).getBoolean(PrefsNames.KEY_RATE_DONE, false);
    }

    // The screen stops while the given activity is on top of the listed tasks, then comes back.
    private void returnFrom(ComponentName topActivity) {
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = topActivity;
        // The shadow ActivityManager reports only this task, so any task lookup during the
        // lifecycle sees topActivity on top.
        shadowOf(main.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
        // The full cycle mirrors the user leaving the screen and coming back.
        controller.pause().stop().restart().start().resume();
    }

    // The prompt showing after the 1 s delay, if any.
    private Dialog prompt() {
        // The prompt is posted with a delay, so the paused main looper is advanced one second to
        // run it if it was scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog may be an earlier dialog that was already dismissed, so only a dialog
        // that is showing counts as the prompt.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private Dialog returnToApp() {
        // A package other than the app's, so this counts as coming back from another app.
        returnFrom(new ComponentName("com.other.app", "A"));
        return prompt();
    }

    @Test
    public void thirdReturnPromptsAndRateOpensStore() {
        // The first two returns show nothing; the third shows the prompt with the five-star image
        // visible.
        assertNull(returnToApp());
        assertNull(returnToApp());
        Dialog prompt = returnToApp();
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.dlgIvFiveStar).getVisibility());
        int[] commented = {0};
        // Counts local ACTION_COMMENTED broadcasts so the test can check that rating sends exactly
        // one.
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                commented[0]++;
            }
        }, new IntentFilter(AppBroadcasts.ACTION_COMMENTED));

        prompt.findViewById(R.id.butOK).performClick();
        // Idling delivers the local broadcast, which is dispatched through the main looper, before
        // the checks run.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
        assertTrue(rated());
        assertEquals(1, commented[0]);
        // No Play store app here: the store's web page opens.
        assertEquals("https://play.google.com/store/apps/details?id=" + main.getPackageName(),
                shadowOf(main).getNextStartedActivity().getDataString());
        // Once rated, six more returns, or two full rounds of three, never bring the prompt back.
        for (int i = 0; i < 6; i++) {
            assertNull(returnToApp());
        }
    }

    @Test
    public void noThanksOnlyClosesAndOnlyReturnsFromOtherAppsCount() {
        returnToApp();
        returnToApp();
        Dialog prompt = returnToApp();
        // No-thanks closes the dialog without starting any activity or storing the rated flag.
        prompt.findViewById(R.id.butCancel).performClick();
        assertFalse(prompt.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(rated());
        // Returns from another activity of the app's own package are not counted. After them it
        // still takes three returns from another app, null, null, then the prompt, so the count
        // restarted when the prompt showed.
        for (int i = 0; i < 3; i++) {
            returnFrom(new ComponentName(main.getPackageName(), "A"));
            assertNull(prompt());
        }
        assertNull(returnToApp());
        assertNull(returnToApp());
        assertNotNull(returnToApp());
    }

    @Test
    public void homeCountsWhereOnlyTheAppsOwnTasksAreListed() {
        // Newer Android lists the app's own tasks alone: after home, this screen still tops them.
        ComponentName self = new ComponentName(main, MainActivity.class);
        // With the screen itself on top, as after pressing home, each cycle counts, so the third
        // shows the prompt.
        returnFrom(self);
        returnFrom(self);
        assertNull(prompt());
        returnFrom(self);
        assertNotNull(prompt());
    }

    @Test
    public void promptDueWhenTheScreenClosesIsNotShown() {
        returnToApp();
        returnToApp();
        returnFrom(new ComponentName("com.other.app", "A"));
        // The third return schedules the prompt, but the screen is destroyed before the one-second
        // delay runs out, so nothing shows.
        controller.pause().stop().destroy();
        assertNull(prompt());
    }

    private Dialog exitSheet() {
        // Back adds the exit DialogFragment, and idling lets its dialog come up.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ((DialogFragment) main.getFragmentManager().findFragmentByTag("exit")).getDialog();
        assertTrue(sheet.isShowing());
        return sheet;
    }

    @Test
    public void exitSheetRatesThenOnlyOffersExit() {
        Dialog sheet = exitSheet();
        // The rate button closes the sheet, keeps the activity open, stores the flag and starts an
        // activity.
        sheet.findViewById(R.id.btn_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isShowing());
        assertFalse(main.isFinishing());
        assertTrue(rated());
        assertNotNull(shadowOf(main).getNextStartedActivity());

        // Once the app is rated, the sheet hides the rate button and rate layout, and btn_cancel
        // carries the exit text and finishes the activity.
        sheet = exitSheet();
        assertEquals(View.GONE, sheet.findViewById(R.id.btn_sure).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.rate_prompt_layout).getVisibility());
        TextView exit = sheet.findViewById(R.id.btn_cancel);
        assertEquals(main.getString(R.string.sure_exit_app), exit.getText().toString());
        exit.performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void exitSheetCancelExitsWhileUnrated() {
        // While the app is unrated, cancel exits straight away and the rated flag stays unset.
        exitSheet().findViewById(R.id.btn_cancel).performClick();
        assertTrue(main.isFinishing());
        assertFalse(rated());
    }
}
