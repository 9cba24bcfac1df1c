/*
 * Records the screen into a file in the app's video directory, with MediaProjection drawing into a
 * MediaRecorder through a VirtualDisplay. Each start command first reloads the recording settings
 * from preferences. It then builds the projection from the consent result that FloatBallService
 * keeps in static fields, prepares the recorder, creates the display that draws into the
 * recorder's surface, and only then starts recording. Without stored consent it opens MainActivity
 * and stops itself. onDestroy releases the pieces in reverse order of creation.
 */
package com.lordavia.screencatcher.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.IBinder;

import com.lordavia.screencatcher.MainActivity;
import com.lordavia.screencatcher.MyApplication;
import com.lordavia.screencatcher.config.PrefKeys;
import com.lordavia.screencatcher.util.AppUtils;
import com.lordavia.screencatcher.util.StorageUtils;
import com.lordavia.screencatcher.pro.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 录屏的服务
 */
public class CatcherService extends Service {


    /**
     * 保存最近一次录制的视频名字
     */
    public static String lastVideoName = null;


    /**
     * Recording pipeline objects, created in onStartCommand and set back to null in onDestroy.
     */
    private MediaRecorder mMediaRecorder;
    private VirtualDisplay mVirtualDisplay;
    private MediaProjection mMediaProjection;

    private boolean recordAudio;
    private int videoWidth;
    private int videoHeight;
    /**
     * Passed as the virtual display's density; nothing here changes it from 1.
     */
    private int densityDpi = 1;
    private boolean landscape;
    /**
     * bitRate and frameRate are set by loadSettings according to the stored quality level and the
     * orientation.
     */
    private int bitRate;
    private int frameRate;
    private String qualityName;
    private SharedPreferences prefs;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Settings are reloaded on every start command, so a changed quality or audio choice
        // applies to the next recording.
        loadSettings();
        if (FloatBallService.projectionData != null) {
            mMediaProjection = createMediaProjection();
            // A null result means prepare failed; createMediaRecorder has already released that
            // recorder.
            mMediaRecorder = createMediaRecorder();
            if (mMediaRecorder == null) {
                stopSelf();
                return START_NOT_STICKY;
            }
            // The display must be created after prepare, because its target is
            // mMediaRecorder.getSurface(), which is only usable on a prepared surface-source
            // recorder. start comes last, once frames have somewhere to go.
            mVirtualDisplay = createVirtualDisplay();
            mMediaRecorder.start();
            AppUtils.showToast(MyApplication.getAppContext(), AppUtils.getString(R.string.start_job));
        } else {
            AppUtils.showToast(MyApplication.getAppContext(), AppUtils.getString(R.string.try_again_without_permission));

            Intent i = new Intent();
            i.setClass(MyApplication.getAppContext(), MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(i);
            stopSelf();
        }

        return START_NOT_STICKY;
    }

    /**
     * Derives the size, bit rate and frame rate from quality level 0, 1 or 2 and the orientation.
     * Level 0 halves both sides, and the bit rate is width*height times 1, 5, or 10 in landscape
     * and 8 in portrait. For example, portrait 1080x1920 at level 1 gives 1080x1920, a bitRate of
     * 1080*5*1920 = 10,368,000 and 45 fps, while level 0 gives 540x960, 518,400 and 30 fps.
     */
    private void loadSettings() {
        prefs = getSharedPreferences(PrefKeys.PREFS_NAME, MODE_PRIVATE);
        recordAudio = prefs.getBoolean(PrefKeys.VOICE_ENABLED, false);
        // Level 1 is used when nothing is stored; the level also indexes the video_quality string
        // array that supplies the file name prefix.
        int videoQuality = prefs.getInt(PrefKeys.VIDEO_QUALITY, 1);

        // These starting values are overwritten in every branch below for levels 0 to 2.
        videoWidth = MyApplication.getScreenHeight();
        videoHeight = MyApplication.getScreenWidth();
        landscape = MyApplication.isLandscape();

        String[] qualities = getResources().getStringArray(R.array.video_quality);
        qualityName = qualities[videoQuality];
        // In landscape the recorded width comes from getScreenHeight and the height from
        // getScreenWidth, the reverse of the portrait branch.
        if (landscape) {
            if (videoQuality == 0) {
                videoWidth = MyApplication.getScreenHeight() / 2;
                videoHeight = MyApplication.getScreenWidth() / 2;
                bitRate = videoWidth * videoHeight;
                frameRate = 30;
            } else if (videoQuality == 1) {
                videoWidth = MyApplication.getScreenHeight();
                videoHeight = MyApplication.getScreenWidth();
                bitRate = videoWidth * 5 * videoHeight;
                frameRate = 40;
            } else if (videoQuality == 2) {
                videoWidth = MyApplication.getScreenHeight();
                videoHeight = MyApplication.getScreenWidth();
                bitRate = videoWidth * 10 * videoHeight;
                frameRate = 60;
            }
        } else {
            if (videoQuality == 0) {
                videoWidth = MyApplication.getScreenWidth() / 2;
                videoHeight = MyApplication.getScreenHeight() / 2;
                bitRate = videoWidth * videoHeight;
                frameRate = 30;
            } else if (videoQuality == 1) {
                videoWidth = MyApplication.getScreenWidth();
                videoHeight = MyApplication.getScreenHeight();
                bitRate = videoWidth * 5 * videoHeight;
                frameRate = 45;
            } else if (videoQuality == 2) {
                videoWidth = MyApplication.getScreenWidth();
                videoHeight = MyApplication.getScreenHeight();
                bitRate = videoWidth * 8 * videoHeight;
                frameRate = 60;
            }
        }
    }

    /**
     * 创建 MediaProjection 表示正在录制的内容。
     */
    private MediaProjection createMediaProjection() {
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        return mediaProjectionManager.getMediaProjection(FloatBallService.resultCode, FloatBallService.projectionData);
    }

    /**
     * 创建 MediaRecorder 对象。
     */
    private MediaRecorder createMediaRecorder() {
        // The file name is the quality label, an underscore and the local start time in
        // yyyy-MM-dd-HH-mm-ss form, plus .mp4. Two recordings started in the same second therefore
        // get the same name.
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date(System.currentTimeMillis()));
        // Static so other screens can find the last recording.
        lastVideoName = qualityName + "_" + timeStamp + ".mp4";
        final File file = new File(StorageUtils.getVideoDir(MyApplication.getAppContext()), lastVideoName);
        // Only landscape recordings get a preference entry, keyed by AppUtils.toFileName of the
        // absolute path, so a missing key means portrait.
        if (landscape) {
            prefs.edit().putBoolean(AppUtils.toFileName(file.getAbsolutePath()), landscape).apply();
        }
        MediaRecorder mediaRecorder = new MediaRecorder();
        // The audio source must be set before setOutputFormat and the encoders after it;
        // MediaRecorder throws IllegalStateException if this order is broken.
        if (recordAudio) {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC); //设置音频的来源为 麦克风
        }
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE); // 视频源设置为屏幕

        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP); //输出文件格式为3gp

        mediaRecorder.setOutputFile(file.getAbsolutePath());

        // Size, encoder, bit rate and frame rate are legal only after the output format is set and
        // before prepare.
        mediaRecorder.setVideoSize(videoWidth, videoHeight);

        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264); //设置视频编码

        if (recordAudio) {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC); //设置音频编码
        }

        mediaRecorder.setVideoEncodingBitRate(bitRate); //  比特率（bitRate）决定压缩后文件大小，文件较大，视频质量高，同理较小，则视频质量相对较差
        mediaRecorder.setVideoFrameRate(frameRate); //设置帧率
        // Prepare must succeed before getSurface and start work; on failure the recorder is
        // released and null returned.
        try {
            mediaRecorder.prepare(); //mediaRecorder方法准备或缓冲
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
            mediaRecorder.release();
            return null;
        }
        return mediaRecorder;
    }

    /**
     * 并从 MediaProjection 创建一个 VirtualDisplay 的实例。
     */
    private VirtualDisplay createVirtualDisplay() {

        // Mirrors the screen into the recorder's input surface at the recording size set by
        // loadSettings, so the display and the encoder agree on dimensions.
        return mMediaProjection.createVirtualDisplay("ScreenCacher", videoWidth, videoHeight, densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mMediaRecorder.getSurface(), null, null);
    }

    @Override
    public void onDestroy() {
        AppUtils.showToast(MyApplication.getAppContext(), AppUtils.getString(R.string.stop_job));
        // The display is released first so nothing draws into the recorder surface while it is
        // reset and released.
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release(); // 释放VirtualDisplay
            mVirtualDisplay = null;
        }
        if (mMediaRecorder != null) {
            mMediaRecorder.setOnErrorListener(null);// 从 MediaRecorder 取消注册侦听器
            mMediaProjection.stop();
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        // These null checks let onDestroy run after a start that created nothing, such as the path
        // taken when consent is missing.
        if (mMediaProjection != null) {
            // 停止 MediaProjection
            mMediaProjection.stop();
            mMediaProjection = null;
        }
        super.onDestroy();
    }
}
