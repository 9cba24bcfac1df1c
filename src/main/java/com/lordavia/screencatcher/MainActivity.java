package com.lordavia.screencatcher;

import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.view.View;

import com.lordavia.screencatcher.pro.R;
import com.lordavia.screencatcher.services.FloatBallService;

/**
 * The screen after the splash: starts the floating ball and opens the other screens.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_CAPTURE = 1;

    /**
     * The screens count their starts here; past a screen's threshold an interstitial is asked for.
     */
    public static int adShowCount = 0;
    /**
     * The control that starts the floating ball; the ball's panel enables and disables it.
     */
    public static View controlView;

    @Override
    protected void setupContent() {
        setContentView(R.layout.activity_main);
        controlView = findViewById(R.id.btn_float_ball);
        controlView.setOnClickListener(this);
        findViewById(R.id.btn_videos).setOnClickListener(this);
        findViewById(R.id.btn_settings).setOnClickListener(this);
        findViewById(R.id.btn_help).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_float_ball) {
            // The ball records the screen only with the user's consent.
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE);
        } else if (id == R.id.btn_videos) {
            startActivity(new Intent(this, VideoActivity.class));
        } else if (id == R.id.btn_settings) {
            startActivity(new Intent(this, SettingActivity.class));
        } else if (id == R.id.btn_help) {
            startActivity(new Intent(this, HelpActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, FloatBallService.class);
            intent.putExtra("code", resultCode);
            intent.putExtra("data", data);
            startService(intent);
        }
    }

    @Override
    public void onBackPressed() {
        new ExitDialogFragment().show(getFragmentManager(), "exit");
    }
}
