/*
 * Common base for the app's activities: it preloads interstitial ads, finishes on the toolbar home
 * button, forwards permission results and shows a delayed rate-the-app prompt. onStop calls
 * markForeground on the application when the app appears to have been left. A later onResume that
 * finds isForeground true runs the rate check and then calls markBackground, so the check is tied
 * to returns to the app rather than to every resume. SplashActivity is left out of content setup,
 * the plain ad preload and the rate check.
 */
package com.lordavia.screencatcher;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.lordavia.ad.api.AdComponent;
import com.lordavia.common.store.StoreHelper;
import com.lordavia.screencatcher.pro.R;
import com.lordavia.screencatcher.services.InterstitialAdManager;
import com.lordavia.screencatcher.widget.DefaultDialog;

import java.util.List;

public class BaseActivity extends AppCompatActivity {

    private BaseActivity.PermissionCallback permissionCallback;

    /**
     * True from the moment the rate dialog is shown until it is dismissed; maybeShowRateDialog
     * returns early while it is set, so prompts never stack.
     */
    public boolean dialogShowing;

    private SharedPreferences prefs;

    /**
     * 是否跳过了评论
     */
    protected boolean rateSkipped;
    /**
     * Number of counted resumes between prompts; it is static, so it is shared by every activity
     * and a change affects all of them.
     */
    public static int rateInterval = 3;
    private final int rateDelayMs = 1000;
    public boolean destroyed = false;

    /**
     * Reset in each onCreate and cleared in onResume only after maybeShowRateDialog has run, so
     * the first foreground-marked resume of every activity instance skips the prompt.
     */
    private boolean firstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupContent runs before prefs is assigned, so an override that calls getPrefs there
        // gets null.
        if (!(this instanceof SplashActivity)) {
            setupContent();
        }
        firstResume = true;
        prefs = getSharedPreferences(PrefsNames.PREF_FILE, Context.MODE_PRIVATE);
        if (!(this instanceof SplashActivity)) {
            InterstitialAdManager.getInstance().preloadAd(this);
        }
        // Every activity, SplashActivity included, registers adListener here; onDestroy passes the
        // same instance to hideAdWithCallback.
        InterstitialAdManager.getInstance().preloadAdWithCallback(this, adListener);
    }

    private AdComponent.AdListener adListener = new AdComponent.AdListener() {
    };

    protected void setupContent() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home finishes the activity but still falls through to super, so the return value
                // is whatever the superclass reports.
                this.finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected SharedPreferences getPrefs() {
        return prefs;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isAppInBackground()) {
            ((MyApplication) getApplication()).markForeground();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!(this instanceof SplashActivity) && ((MyApplication) getApplication()).isForeground()) {
            maybeShowRateDialog();

            if (firstResume || MyApplication.isOtherEdition()) {
                firstResume = false;
            }
            ((MyApplication) getApplication()).markBackground();
        }
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so that a rate-dialog task still waiting on the main looper
        // sees it and does nothing.
        destroyed = true;
        super.onDestroy();

        InterstitialAdManager.getInstance().hideAdWithCallback(this, adListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        dispatchPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns the callback's answer, or false when no callback is set.
     */
    public boolean dispatchPermissionResult(int requestCode,
                                            String[] permissions, int[] grantResults) {
        if (permissionCallback != null) {
            return permissionCallback.onPermissionResult(requestCode, permissions, grantResults);
        } else {
            return false;
        }
    }

    /**
     * If the task list can't be read (SecurityException), a counter decides instead. It returns
     * false until launchCount reaches maxLaunchCount, then returns true once and resets. For
     * example, with a maximum of 3, calls return false, false, false, true.
     */
    private boolean isAppInBackground() {
        boolean background;
        List<ActivityManager.RunningTaskInfo> tasks = null;
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        try {
            tasks = activityManager.getRunningTasks(1);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (tasks == null) {
            // 无法获取任务列表时，按计数周期性地视为已进入后台
            if (MyApplication.launchCount >= MyApplication.maxLaunchCount) {
                background = true;
                MyApplication.launchCount = 0;
            } else {
                background = false;
                MyApplication.launchCount++;
            }
        } else {
            // An empty task list counts as foreground. Newer Android lists only the app's own
            // tasks; there, a stopped activity still on top of its task means the user left the
            // app.
            background = !tasks.isEmpty() && (!tasks.get(0).topActivity.getPackageName().equals(getPackageName())
                    || tasks.get(0).topActivity.getClassName().equals(getClass().getName()));
        }
        return background;
    }

    private void maybeShowRateDialog() {
        // Any one of these skips the check without touching the stored count: a dialog already up,
        // the other edition, the first resume, the app already rated, or rateSkipped set by a
        // subclass.
        if (dialogShowing || MyApplication.isOtherEdition() || firstResume || prefs.getBoolean(PrefsNames.KEY_RATE_DONE, false) || isRateSkipped()) {
            return;
        }
        final SharedPreferences.Editor editor = prefs.edit();
        // A missing count starts at rateInterval - 1. With rateInterval 3: stored 2 becomes 3; the
        // next resume sees 3, resets to 1 and posts the dialog; then 1 becomes 2 and 2 becomes 3,
        // and the following resume prompts again, so the second eligible resume prompts and then
        // every third one.
        int launchCount = prefs.getInt(PrefsNames.KEY_LAUNCH_COUNT, rateInterval - 1);

        if (launchCount >= rateInterval) {
            editor.putInt(PrefsNames.KEY_LAUNCH_COUNT, 1).apply();

            final Runnable showDialogTask = new Runnable() {
                @Override
                public void run() {
                    showRateDialog(BaseActivity.this);
                }
            };

            // Posted with a one-second delay on the main looper; showRateDialog rechecks destroyed
            // and the rated flag because the activity may finish, or the user may rate, during the
            // wait.
            new Handler(Looper.getMainLooper()).postDelayed(showDialogTask, rateDelayMs);
        } else {
            launchCount++;
            editor.putInt(PrefsNames.KEY_LAUNCH_COUNT, launchCount).apply();
        }

    }

    private void showRateDialog(final Activity activity) {
        if (destroyed || prefs.getBoolean(PrefsNames.KEY_RATE_DONE, false)) {
            return;
        }
        DefaultDialog dialog = new DefaultDialog(activity);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.showStar();
        dialog.setTitle(R.string.dlg_rate_notification);
        dialog.setOkButton(R.string.goto_now, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StoreHelper.rateApp(activity);
            }
        });
        dialog.setCancelButton(R.string.no_thanks, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogShowing = false;
            }
        });
        dialog.show();
        // Set after show so maybeShowRateDialog blocks any further prompt until the dismiss
        // listener above clears it.
        dialogShowing = true;
    }

    private boolean isRateSkipped() {
        return rateSkipped;
    }

    public interface PermissionCallback {
        boolean onPermissionResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
