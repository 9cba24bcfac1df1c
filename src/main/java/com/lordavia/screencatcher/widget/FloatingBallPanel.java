/*
 * Builds a small floating panel with START and STOP labels for the floating ball, and drives
 * screen recording from them. Two identical sets of labels and dividers are laid over each other
 * in the same spots. showIdleState shows the first set and showRecordingState shows the second.
 * START puts a countdown overlay on screen and starts CatcherService when it reaches zero. STOP
 * waits one second, stops the service and may open VideoActivity. Both paths set the static
 * FloatBall.recording flag and report to the FloatBall passed to attach, which must be called
 * before any label is tapped.
 */
package com.lordavia.screencatcher.widget;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordavia.screencatcher.MainActivity;
import com.lordavia.screencatcher.MyApplication;
import com.lordavia.screencatcher.VideoActivity;
import com.lordavia.screencatcher.panel.FloatingPanel;
import com.lordavia.screencatcher.config.PrefKeys;
import com.lordavia.screencatcher.pro.R;
import com.lordavia.screencatcher.services.CatcherService;
import com.lordavia.screencatcher.util.AppUtils;
import com.lordavia.screencatcher.util.DisplayUtils;
import com.lordavia.screencatcher.util.VibrateUtils;
import com.lordavia.screencatcher.util.ViewIdGenerator;

/**
 * Panel shows a start and stop button.  Before recording starts
 * there is a 3 second countdown.
 */
public class FloatingBallPanel implements FloatingPanel {

    /**
     * Sizes in pixels, converted from dp in attach; both stay 0 until attach runs.
     */
    private int panelHeight, panelWidth;
    /**
     * Fetched in showCountdownOverlay and used again by countDownTask to remove the overlay, so
     * the overlay has to be shown before the first tick runs.
     */
    private WindowManager windowManager;
    /**
     * Host ball that gets state-change and recording callbacks; null until attach, so clicks
     * before attach would fail.
     */
    private FloatBall callback;

    private Application application;

    Handler handler = MyApplication.getMainHandler();


    /**
     * The First views come from addPrimaryControls and the Second views from addSecondaryControls;
     * applyButtonStates changes both sets together, so the one left hidden stays in step.
     */
    private TextView startTextFirst, startTextSecond, stopTextFirst, stopTextSecond;
    private View dividerFirst, dividerSecond;

    // countdown
    private int countDownRemaining = 3;
    /**
     * Both are replaced by a fresh inflate each time showCountdownOverlay runs.
     */
    private Button countDownButton;
    private RelativeLayout countDownLayout;


    public FloatingBallPanel(Application application) {
        this.application = application;
    }

    @Override
    public void attach(FloatBall parent, Context context) {
        // At 135 dp wide, the left label spans 14–66 dp and the right label 69–121 dp. The 1 dp
        // divider sits centred near 67 dp. The 30 dp height matches the labels.
        panelWidth = DisplayUtils.dpToPx(context, 135);
        panelHeight = DisplayUtils.dpToPx(context, 30);
        this.callback = parent;
    }

    @Override
    public void buildPanel(RelativeLayout layout) {
        layout.setBackgroundColor(application.getResources().getColor(R.color.bkgd_floatball));

        addPrimaryControls(layout);
        addSecondaryControls(layout);

        // Both sets start invisible; buildPanel must run before showIdleState or
        // showRecordingState, since those dereference these views.
        setSecondaryVisible(false);
        setPrimaryVisible(false);
    }

    private void addPrimaryControls(RelativeLayout parent) {
        // left STOP
        RelativeLayout.LayoutParams stopTextParam = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(parent.getContext(), 52), DisplayUtils.dpToPx(parent.getContext(), 30));
        stopTextParam.setMargins(DisplayUtils.dpToPx(parent.getContext(), 14), 0, DisplayUtils.dpToPx(parent.getContext(), 14), 0);
        // START and LEFT are both set so the label stays on the leading side whether or not the
        // layout resolves start/end rules.
        stopTextParam.addRule(RelativeLayout.ALIGN_PARENT_START);
        stopTextParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        stopTextFirst = new TextView(parent.getContext());
        // The label gets a generated id so the divider rule below can name it.
        stopTextFirst.setId(newViewId());
        stopTextFirst.setText(AppUtils.getString(R.string.stop));
        stopTextFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is told at once, while the actual stop, and onRecordingStopped, follows
                // one second later.
                stopAndOpenVideo();
                notifyStateChanged();
            }
        });
        stopTextFirst.setTextSize(14.0f);
        stopTextFirst.setGravity(Gravity.CENTER);
        stopTextFirst.setTextColor(Color.GRAY);
        parent.addView(stopTextFirst, stopTextParam);

        // middle DIVIDER
        RelativeLayout.LayoutParams dividerParam = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(parent.getContext(), 1), DisplayUtils.dpToPx(parent.getContext(), 30));
        dividerParam.setMargins(0, DisplayUtils.dpToPx(parent.getContext(), 8), 0, DisplayUtils.dpToPx(parent.getContext(), 8));
        // CENTER_IN_PARENT is a yes/no rule, so the id only acts as a non-zero "true". The divider
        // is centred in the whole panel, not on the label.
        dividerParam.addRule(RelativeLayout.CENTER_IN_PARENT, stopTextFirst.getId());
        dividerFirst = new View(parent.getContext());
        dividerFirst.setId(newViewId());
        dividerFirst.setBackgroundColor(Color.GRAY);
        parent.addView(dividerFirst, dividerParam);

        // right START
        RelativeLayout.LayoutParams startTextParam = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(parent.getContext(), 52), DisplayUtils.dpToPx(parent.getContext(), 30));
        startTextParam.setMargins(DisplayUtils.dpToPx(parent.getContext(), 14), 0, DisplayUtils.dpToPx(parent.getContext(), 14), 0);
        startTextParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        startTextParam.addRule(RelativeLayout.ALIGN_PARENT_END);
        startTextFirst = new TextView(parent.getContext());
        startTextFirst.setId(newViewId());
        startTextFirst.setText(AppUtils.getString(R.string.start));
        startTextFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCountdown();
                notifyStateChanged();
            }
        });
        startTextFirst.setTextSize(14.0f);
        startTextFirst.setGravity(Gravity.CENTER);
        startTextFirst.setTextColor(application.getResources().getColor(R.color.bkgd_floatball_true));
        parent.addView(startTextFirst, startTextParam);
    }

    /**
     * This method enables and disables buttons when they should be
     * pressed and not pressed.
     *
     * @param state 1 for recording state
     *              2 for not recording state
     *              3 for all buttons clickable and grayed out
     *              4 while a start or stop is in progress
     */
    private void applyButtonStates(int state) {
        // Only states 1 and 2 colour any label with the active colour. MainActivity.controlView is
        // disabled in states 1–3 and enabled only in state 4.
        if (state == 1) {
            stopTextFirst.setClickable(true);
            stopTextFirst.setTextColor(application.getResources().getColor(R.color.bkgd_floatball_true));

            stopTextSecond.setClickable(true);
            stopTextSecond.setTextColor(application.getResources().getColor(R.color.bkgd_floatball_true));

            startTextFirst.setClickable(false);
            startTextFirst.setTextColor(Color.GRAY);

            startTextSecond.setClickable(false);
            startTextSecond.setTextColor(Color.GRAY);

            MainActivity.controlView.setEnabled(false);
        } else if (state == 2) {

            stopTextFirst.setClickable(false);
            stopTextFirst.setTextColor(Color.GRAY);

            stopTextSecond.setClickable(false);
            stopTextSecond.setTextColor(Color.GRAY);

            startTextFirst.setClickable(true);
            startTextFirst.setTextColor(application.getResources().getColor(R.color.bkgd_floatball_true));

            startTextSecond.setClickable(true);
            startTextSecond.setTextColor(application.getResources().getColor(R.color.bkgd_floatball_true));

            MainActivity.controlView.setEnabled(false);
        } else if (state == 3) {

            stopTextFirst.setClickable(true);
            stopTextFirst.setTextColor(Color.GRAY);

            stopTextSecond.setClickable(true);
            stopTextSecond.setTextColor(Color.GRAY);

            startTextFirst.setClickable(true);
            startTextFirst.setTextColor(Color.GRAY);

            startTextSecond.setClickable(true);
            startTextSecond.setTextColor(Color.GRAY);

            MainActivity.controlView.setEnabled(false);
        } else if (state == 4) {
            stopTextFirst.setClickable(false);
            stopTextFirst.setTextColor(Color.GRAY);

            stopTextSecond.setClickable(false);
            stopTextSecond.setTextColor(Color.GRAY);

            startTextFirst.setClickable(false);
            startTextFirst.setTextColor(Color.GRAY);

            startTextSecond.setClickable(false);
            startTextSecond.setTextColor(Color.GRAY);

            // This is the one branch that enables the MainActivity control while a start or stop
            // is pending.
            MainActivity.controlView.setEnabled(true);
        }
    }

    /**
     * Counts down once a second after the START button is pressed and
     * starts the recording when the countdown reaches zero.
     */
    Runnable countDownTask = new Runnable() {
        @Override
        public void run() {
            // With the counter starting at 3, the first tick shows "2", the second shows "1" and
            // the third reaches 0 and starts recording. That is about three seconds after the tap.
            countDownRemaining--;

            if (countDownRemaining == 0) {
                // The overlay leaves the screen before the service starts, so it is not caught in
                // the capture.
                windowManager.removeView(countDownLayout);
                Intent s = new Intent();
                s.setClass(MyApplication.getAppContext(), CatcherService.class);
                MyApplication.getAppContext().startService(s);
                // Clears any other queued tick, then resets the counter to 3 so the next START
                // counts down from the beginning again.
                handler.removeCallbacks(countDownTask);
                countDownRemaining = 3;
                applyButtonStates(1);
                // Static flag on FloatBall, shared with any other code that reads the recording
                // state.
                FloatBall.recording = true;
                callback.onRecordingStarted();
            } else {
                countDownButton.setText(String.valueOf(countDownRemaining));
                handler.postDelayed(this, 1000);
            }
        }
    };


    private void startCountdown() {
        // Locks every label before the overlay goes up. The overlay must be added before the tick
        // is posted, because the tick uses windowManager and countDownLayout.
        applyButtonStates(4);
        showCountdownOverlay();
        // The first tick comes one second after the tap; each later tick is queued by the task
        // itself.
        handler.postDelayed(countDownTask, 1000);
    }

    private void showCountdownOverlay() {
        // Inflated with no parent, so the layout's own root params are dropped and the
        // WindowManager params below apply instead.
        countDownLayout = (RelativeLayout) LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.layout_count_down, null);
        countDownButton = countDownLayout.findViewById(R.id.count_down);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        // On Android O and later, apps must use TYPE_APPLICATION_OVERLAY for overlay windows;
        // older versions use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        params.format = PixelFormat.TRANSLUCENT;
        // Not focusable, so key input still reaches the windows behind the countdown.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowManager.addView(countDownLayout, params);
    }

    /**
     * This method is called when the STOP button is pressed.  After 1 second
     * it ends the recording and, if enabled in the preferences, opens the video.
     */
    private void stopAndOpenVideo() {
        applyButtonStates(4);

        // During this one-second delay all labels stay locked (state 4), so the stop can't be
        // tapped twice.
        MyApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent s = new Intent();
                s.setClass(MyApplication.getAppContext(), CatcherService.class);
                // The intent names CatcherService, which stops the service the countdown started.
                MyApplication.getAppContext().stopService(s);
                applyButtonStates(2);

                FloatBall.recording = false;
                callback.onRecordingStopped();

                SharedPreferences prefs = MyApplication.getAppContext().getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
                // If the preference was never saved, the default true opens the video.
                boolean autoJump = prefs.getBoolean(PrefKeys.AUTO_JUMP, true);

                if (autoJump) {
                    VibrateUtils.vibrate(MyApplication.getAppContext(), 100);
                    // The same Intent object is reused by pointing it at VideoActivity.
                    s.setClass(MyApplication.getAppContext(), VideoActivity.class);
                    // NEW_TASK is needed because the activity is started from the application
                    // context, not from an activity.
                    s.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApplication.getAppContext().startActivity(s);
                }
            }
        }, 1000);
    }


    /**
     * Adds the views in the reverse order, START first. The layout rules give them the same spots
     * as the primary set, so the two sets overlap exactly.
     */
    private void addSecondaryControls(RelativeLayout parent) {
        // right START
        RelativeLayout.LayoutParams startTextParam = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(parent.getContext(), 52), DisplayUtils.dpToPx(parent.getContext(), 30));
        startTextParam.setMargins(DisplayUtils.dpToPx(parent.getContext(), 14), 0, DisplayUtils.dpToPx(parent.getContext(), 14), 0);
        startTextParam.addRule(RelativeLayout.ALIGN_PARENT_END);
        startTextParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        startTextSecond = new TextView(parent.getContext());
        startTextSecond.setId(newViewId());
        startTextSecond.setText(AppUtils.getString(R.string.start));
        startTextSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCountdown();
                notifyStateChanged();
            }
        });
        startTextSecond.setTextSize(14.0f);
        startTextSecond.setGravity(Gravity.CENTER);
        startTextSecond.setTextColor(application.getResources().getColor(R.color.bkgd_floatball_true));
        parent.addView(startTextSecond, startTextParam);

        // middle DIVIDER
        RelativeLayout.LayoutParams dividerParam = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(parent.getContext(), 1), DisplayUtils.dpToPx(parent.getContext(), 30));
        dividerParam.setMargins(0, DisplayUtils.dpToPx(parent.getContext(), 8), 0, DisplayUtils.dpToPx(parent.getContext(), 8));
        // As in the primary set, the id only turns the centring rule on; the divider is centred in
        // the panel.
        dividerParam.addRule(RelativeLayout.CENTER_IN_PARENT, startTextSecond.getId());
        dividerSecond = new View(parent.getContext());
        dividerSecond.setId(newViewId());
        dividerSecond.setBackgroundColor(Color.GRAY);
        parent.addView(dividerSecond, dividerParam);

        // left STOP
        RelativeLayout.LayoutParams stopTextParam = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(parent.getContext(), 52), DisplayUtils.dpToPx(parent.getContext(), 30));
        stopTextParam.setMargins(DisplayUtils.dpToPx(parent.getContext(), 14), 0, DisplayUtils.dpToPx(parent.getContext(), 14), 0);
        stopTextParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        stopTextParam.addRule(RelativeLayout.ALIGN_PARENT_START);
        stopTextSecond = new TextView(parent.getContext());
        stopTextSecond.setId(newViewId());
        stopTextSecond.setText(AppUtils.getString(R.string.stop));
        stopTextSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAndOpenVideo();
                notifyStateChanged();
            }
        });
        stopTextSecond.setTextSize(14.0f);
        stopTextSecond.setGravity(Gravity.CENTER);
        stopTextSecond.setTextColor(Color.GRAY);
        parent.addView(stopTextSecond, stopTextParam);
    }

    private void notifyStateChanged() {
        // Called straight after each tap, before the countdown or the stop delay has finished.
        callback.onPanelButtonClicked();
    }

    @Override
    public boolean isEnabled() {
        // Always true, whatever the recording state.
        return true;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void showRecordingState() {
        // While recording, the second set is shown and the first is hidden.
        setPrimaryVisible(false);
        setSecondaryVisible(true);
    }

    @Override
    public void showIdleState() {
        setPrimaryVisible(true);
        setSecondaryVisible(false);
    }

    @Override
    public int getHeight() {
        return panelHeight;
    }

    @Override
    public int getWidth() {
        return panelWidth;
    }

    private void setPrimaryVisible(boolean visible) {
        // INVISIBLE keeps each view's space, so the hidden set still takes part in layout and the
        // shown set never shifts.
        startTextFirst.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        stopTextFirst.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        dividerFirst.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void setSecondaryVisible(boolean visible) {
        startTextSecond.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        stopTextSecond.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        dividerSecond.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private int newViewId() {
        // Ids come from the shared generator, so the RelativeLayout rules here have ids to refer
        // to.
        return ViewIdGenerator.generateId();
    }


}
