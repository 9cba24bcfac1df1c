/*
 * Plays one video file, passed as the "filePath" intent extra, in full screen with a
 * MediaController, and titles the action bar with the file name. A per-file flag in the settings
 * file forces portrait. Each start adds to the interstitial counter shared with the other screens,
 * and destroying this screen shows an interstitial once that counter exceeds 5.
 */
package com.lordavia.screencatcher;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lordavia.ad.api.analytics.AnalyticsTracker;
import com.lordavia.screencatcher.config.PrefKeys;
import com.lordavia.screencatcher.pro.R;
import com.lordavia.screencatcher.services.InterstitialAdManager;
import com.lordavia.screencatcher.util.AppUtils;

import java.io.File;

/**
 * 播放视频
 *
 */
public class VideoPlayActivity extends AppCompatActivity {
    private VideoView videoView;
    /**
     * Set by setupActionBar, which onCreate calls before reading the extra, so the title can be
     * set when the file exists.
     */
    private ActionBar actionBar;

    @Override
    protected void onStart() {
        super.onStart();
        // Counted on each start, including returns from other activities, in the same counter the
        // settings and list screens use.
        MainActivity.adShowCount++;

        AnalyticsTracker.getInstance().trackPage("视频播放界面");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //全屏

        setContentView(R.layout.activity_video_play);
        setupActionBar();

        String filePath = getIntent().getStringExtra("filePath");
        SharedPreferences prefs = getSharedPreferences(PrefKeys.PREFS_NAME, MODE_PRIVATE);
        // A per-file flag is stored under toFileName(filePath) in the settings file. True forces
        // portrait; otherwise the orientation is left unchanged.
        boolean isVertical = filePath != null && prefs.getBoolean(AppUtils.toFileName(filePath), false);
        if (isVertical){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	// 竖屏
        }
        if (filePath == null) {
            AppUtils.showToast(this, AppUtils.getString(R.string.file_path_fail));
        } else {
            // 初始化VideoView
            videoView = (VideoView) findViewById(R.id.video_view);
            MediaController mediaController = new MediaController(this);
            File file = new File(filePath);
            // When the file is missing, no title, path or controller is set up.
            if (file.exists()) {
                actionBar.setTitle(file.getName());
                videoView.setVideoPath(file.getAbsolutePath());
                videoView.setMediaController(mediaController);
                mediaController.setMediaPlayer(videoView);
                videoView.requestFocus();
            }
            videoView.start();
        }
    }


    /**
     * 初始化ActionBar
     */
    private void setupActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);		// 显示返回箭头
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                //返回箭头被点击
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The threshold here is 5, higher than the 2 that the settings and list screens use.
        if (MainActivity.adShowCount > 5) {
            InterstitialAdManager.getInstance().showAd(this);
            MainActivity.adShowCount = 0;
        }
    }
}
