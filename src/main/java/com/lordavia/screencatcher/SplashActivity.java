/*
 * Shows the launch screen and starts MainActivity once two things are settled: the app's
 * background load and the ad. The ad path depends on the channel: some channels load a splash SDK
 * ad at once, some first ask for runtime permissions on API 23+, and the rest show a self-rendered
 * view with a 15-second countdown and a skip button. The flags adFailed, appLoaded and launched
 * are written from a pool thread, the ad callbacks and the handler, and they decide when
 * maybeLaunchMain schedules the start. launchMain starts MainActivity at most once, and the Back
 * press is swallowed while the screen is up.
 */
package com.lordavia.screencatcher;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.lordavia.ad.api.Logger;
import com.lordavia.ad.api.MediaView;
import com.lordavia.ad.api.AdViewFactory;
import com.lordavia.ad.api.SplashAd;
import com.lordavia.screencatcher.pro.R;
import com.lordavia.screencatcher.services.BannerAdManager;
import com.lordavia.screencatcher.services.SplashAdManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity {

    /**
     * Asks for the ad networks' permissions; onRequestPermissionsResult checks the same code.
     */
    private static final int REQUEST_CODE_PERMISSION_OTHER = 1024;

    /**
     * Holds the activity weakly so delayed messages do not keep a finished splash alive. Every
     * message is dropped once the activity is gone or destroyed.
     */
    private static class WeakHandler extends Handler {
        private WeakReference<SplashActivity> activityRef;

        public WeakHandler(SplashActivity splashActivity) {
            activityRef = new WeakReference<>(splashActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Codes: 1 marks the ad as failed so maybeLaunchMain can start the app, 2 launches
            // directly, and 3 updates the countdown each second.
            SplashActivity activity = activityRef.get();
            if (activity == null || activity.destroyed) return;
            if (msg.what == 1) {    // 等待超时
                activity.adFailed = true;
                activity.maybeLaunchMain();
            } else if (msg.what == 2) {
                activity.launchMain();
            } else if (msg.what == 3) {
                long currentTime = System.currentTimeMillis();
                // Seconds left out of 15, counted from startTime with integer division. For
                // example, 6.4 s elapsed gives 15 - 6 = 9, so the label reads 9 until 7 s have
                // passed.
                long timeLeft = 15 - (currentTime - activity.startTime) / 1000;
                // At zero or below, the label is hidden and skip stays shown. The tick keeps
                // rescheduling itself until the activity is gone or destroyed, when messages are
                // dropped.
                if (timeLeft >= 1) {
                    activity.countdownText.setText(activity.getString(R.string.skip_time, timeLeft));
                } else {
                    activity.countdownText.setVisibility(View.GONE);
                    activity.skipButton.setVisibility(View.VISIBLE);
                }
                activity.handler.sendEmptyMessageDelayed(3, 1000);
            }
        }
    }

    private ShimmerFrameLayout mShimmerViewContainer;
    private ViewGroup adContainer;
    private WeakHandler handler;

    private View skipButton;
    private TextView countdownText;

    /**
     * Set when the custom ad is shown; message 3 measures the countdown from it.
     */
    private long startTime = 0;

    /**
     * Set by the first launchMain, so repeated skip taps and handler messages start MainActivity
     * only once.
     */
    private boolean launched = false;  // 是否已经启动MainActivity

    /**
     * MainActivity is scheduled only when both flags are true. appLoaded is written on a pool
     * thread.
     */
    private boolean adFailed = false;
    private boolean appLoaded = false;

    private boolean permissionsDone = false;

    private LinearLayout splashIconLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        splashIconLayout = (LinearLayout) findViewById(R.id.icon_splash);
        mShimmerViewContainer = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container);
        mShimmerViewContainer.setBaseAlpha(0.5f);
        mShimmerViewContainer.setDropoff(1.0f);
        // Written once, on other-edition builds, so later launches see true and skip the write.
        boolean editionSaved = getPrefs().getBoolean(PrefsNames.KEY_EDITION_SAVED, false);
        if (!editionSaved && MyApplication.isOtherEdition()) {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putBoolean(PrefsNames.KEY_EDITION_SAVED, true);
            editor.apply();
        }
        if (MyApplication.isProVersion()) {
            ImageView ivIcon = (ImageView) this.findViewById(R.id.icon);//pro
            ivIcon.setImageResource(R.mipmap.ic_launcher);
        } else {
            ImageView ivIcon = (ImageView) this.findViewById(R.id.icon);//lite
            ivIcon.setImageResource(R.mipmap.ic_launcher);
        }
        // Created on the main thread before loadAdForChannel and the pool task, both of which can
        // post through it, so its messages run on the main thread.
        handler = new WeakHandler(this);
        skipButton = findViewById(R.id.tv_skip);
        countdownText = (TextView) findViewById(R.id.tv_count_time);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                launchMain();

            }
        });
        loadAdForChannel();
        //加载app,异步
        MyApplication.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread. maybeLaunchMain only posts handler messages, so the
                // launch itself still happens on the main thread.
                appLoaded = true;
                maybeLaunchMain();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mShimmerViewContainer.startShimmerAnimation();
    }

    @Override
    public void onPause() {
        mShimmerViewContainer.stopShimmerAnimation();
        super.onPause();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press is swallowed; repeat events for a held key go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true; //拦截返回键
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 按渠道选择广告的加载方式
     */
    private void loadAdForChannel() {
        // On the custom-view path nothing sets adFailed except timeout message 1, so the launch
        // waits for that timeout or for a skip tap.
        if (MyApplication.isOppoChannel()) {
            loadSdkAd();

        } else if (MyApplication.isXiaomiChannel() || MyApplication.isGdtUnionChannel()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestRequiredPermissions();
            } else {
                permissionsDone = true;
                loadSdkAd();
            }
        } else {
            showCustomAd();  // 显示定制的自渲染广告
        }
    }

    /**
     * Called when the app finishes loading and when the ad fails or times out. With both flags
     * set, MainActivity starts after 500 ms. If the app is loaded but the ad is pending and no
     * timeout is already waiting (a shown custom ad has its 15 s one), timeout message 1 is
     * scheduled: 500 ms for pro or third-market builds, 3000 ms otherwise. No timeout is scheduled
     * on the GDT union channel.
     */
    private void maybeLaunchMain() {
        if (adFailed && appLoaded) {
            // Example: the ad fails at 1 s with the app already loaded, so message 2 fires at
            // about 1.5 s. Both callers can post message 2, and launched keeps the start single.
            handler.sendEmptyMessageDelayed(2, 500);
        }
        if (appLoaded && !adFailed) {    // 广告还没加载完成，先启动计时器
            Logger.logDebug("app已加载好，广告还没加载完成");
            if (!MyApplication.isGdtUnionChannel() && !handler.hasMessages(1)) {
                handler.sendEmptyMessageDelayed(1, MyApplication.isProVersion() || MyApplication.isThirdMarketChannel()
                        ? 500 : 3000);
            }
        }
    }

    private void launchMain() {
        // The shimmer stops even when the launch is skipped. launched and the inherited destroyed
        // flag prevent a second start or a start after destroy.
        mShimmerViewContainer.stopShimmerAnimation();
        if (!launched && !destroyed) {     // 还没有跳转,防止两次点击时启动两次MainActivity
            launched = true;
            SplashActivity.this.finish();
            Intent i = new Intent(SplashActivity.this, MainActivity.class);
            Logger.logDebug("skip start MainActivity");
            SplashActivity.this.startActivity(i);
        }
    }

    private void showCustomAd() {
        // A null view shows nothing, and the launch then waits on the timeout that maybeLaunchMain
        // queues once the app is loaded.
        View adView = BannerAdManager.getInstance().createView(BannerAdManager.placementMain,
                new AdViewFactory.ViewOptions() {
                });
        if (adView != null) {
            showAdView(adView);
            setupMediaView(adView);
        }
    }

    private void setupMediaView(View adView) {
        // Only views that are MediaView instances get the listener attached.
        if (adView instanceof MediaView) {
            MediaView mediaView = (MediaView) adView;
            mediaView.setLordaviaMediaViewListener(new MediaView.Listener() {
            });
        }
    }

    private void showAdView(View adView) {
        View adLayout = findViewById(R.id.ll_ad); //广告布局
        adLayout.setVisibility(View.VISIBLE);
        RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.fl_adplaceholder); //广告内容
        adContainer.setVisibility(View.VISIBLE);
        adContainer.removeAllViews();
        adContainer.addView(adView);
        // Replaces any shorter timeout already queued by maybeLaunchMain with a 15 s one that
        // matches the countdown.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 15000);
        startTime = System.currentTimeMillis();
        // The first countdown tick comes after 1 s, and the label starts at 15.
        handler.sendEmptyMessageDelayed(3, 1000);

        skipButton.setVisibility(View.VISIBLE);
        countdownText.setVisibility(View.VISIBLE);
        countdownText.setText(getString(R.string.skip_time, 15L));
    }

    private void loadSdkAd() {
        // Uses the same R.id.ll_ad layout that showAdView makes visible, held in the adContainer
        // field.
        adContainer = (ViewGroup) findViewById(R.id.ll_ad);
        adContainer.setVisibility(View.VISIBLE);
        SplashAdManager.getInstance().loadAd(adContainer, new SplashAd.Listener() {

            @Override
            public void onAdFailed(String message) {
                Logger.logWarning("onAdFailed :" + message);
                // A failure counts as the ad being settled. The launch then waits only for
                // appLoaded if the app is still loading.
                adFailed = true;
                maybeLaunchMain();
            }
        });
    }

    /**
     * 申请读取电话状态、写SD卡及定位权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestRequiredPermissions() {
        List<String> permissionList = new ArrayList<String>();
        // Only permissions not yet granted are asked for. Location is left out on the channel
        // excluded by the check below.
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!MyApplication.isXiaomiChannel() && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // With nothing to ask for, the SDK ad loads at once, the same as after a result.
        if (permissionList.size() == 0) {
            permissionsDone = true;
            loadSdkAd();
        } else {
            String[] permissionGroup = new String[permissionList.size()];
            permissionList.toArray(permissionGroup);
            requestPermissions(permissionGroup, REQUEST_CODE_PERMISSION_OTHER);
        }
    }

    private boolean allGranted(int[] grantResults) {
        for (int grant : grantResults) {
            // An empty array returns true, so an interrupted request counts as granted here.
            if (grant == PackageManager.PERMISSION_DENIED) return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both branches load the SDK ad. A denial or another request code only adds a long toast
        // first.
        if (requestCode == REQUEST_CODE_PERMISSION_OTHER && allGranted(grantResults)) {
            permissionsDone = true;
            loadSdkAd();
        } else {
            Toast.makeText(this, "应用缺少必要的权限！将会导致运行异常，请点击\"权限\"，" +
                    "打开所需要的权限。", Toast.LENGTH_LONG).show();
            permissionsDone = true;
            loadSdkAd();
        }
    }

}
