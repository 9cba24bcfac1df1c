/*
 * Shows the settings screen. It reads four saved values from one private SharedPreferences file
 * into fields, uses them to set the starting state of the voice, touch-location and auto-jump
 * toggles and the quality label, and writes each change straight back with apply(). onCreate must
 * call loadPreferences before setupButtons, because the buttons read the fields and the listeners
 * write through prefs. Turning voice on may wait for a RECORD_AUDIO request, whose result is saved
 * in onRequestPermissionsResult. When a banner can be made it sits in a container and is paused,
 * resumed and destroyed with the activity, and pausing the screen may show an interstitial.
 */
package com.lordavia.screencatcher;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordavia.ad.api.BannerAd;
import com.lordavia.ad.api.BannerView;
import com.lordavia.ad.api.analytics.AnalyticsTracker;
import com.lordavia.screencatcher.config.DirectoryPaths;
import com.lordavia.screencatcher.config.PrefKeys;
import com.lordavia.screencatcher.pro.R;
import com.lordavia.screencatcher.services.InterstitialAdManager;
import com.lordavia.screencatcher.services.NativeAdManager;
import com.lordavia.screencatcher.util.AppUtils;
import com.lordavia.screencatcher.util.StorageUtils;
import com.lordavia.screencatcher.widget.MySettingButton;

public class SettingActivity extends AppCompatActivity {

    /**
     * Opened in loadPreferences. Every listener and the permission callback write through it, so
     * it must be set before setupButtons attaches them.
     */
    private SharedPreferences prefs;
    /**
     * These values are read once in onCreate to seed the controls. Later changes go to prefs only
     * and do not update these fields.
     */
    private boolean voiceEnabled;
    private boolean autoJump;
    private boolean showLocation;
    /**
     * Index into the R.array.video_quality names, 1 when nothing is saved. Inside setupButtons a
     * local LinearLayout with the same name hides this field after the label text has been set.
     */
    private int videoQuality;

    private BannerView adView;
    private RelativeLayout adContainer;
    /**
     * Kept as a field so onRequestPermissionsResult can set it back to Close after a denied
     * request.
     */
    MySettingButton videoVoiceButton;
    /**
     * The toggle state waiting on the RECORD_AUDIO request. It is read only in the request-11
     * branch of onRequestPermissionsResult.
     */
    MySettingButton.ToggleState pendingVoiceState;

    @Override
    protected void onStart() {
        super.onStart();

        AnalyticsTracker.getInstance().trackPage("设置界面");
        // Each start of this screen adds one to the counter that other screens share. onPause
        // shows an interstitial and resets the counter once it passes 2.
        MainActivity.adShowCount++;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        setupActionBar();

        loadPreferences();

        // setupAd assigns adContainer, which the pro-version check below reads, so it must run
        // first. On pro builds an ad may still be created and loaded before its container is
        // hidden.
        setupAd();

        setupButtons();

        // 专业版不显示广告
        if (MyApplication.isProVersion())
            adContainer.setVisibility(View.GONE);

    }

    private void setupAd() {
        adContainer = (RelativeLayout) findViewById(R.id.setting_more_lvAds);
        // BANNER is used as-is, except on the two channels checked below, where width and height
        // come from dimension resources.
        BannerAd.AdSize adSize = BannerAd.AdSize.BANNER;
        if (MyApplication.isXiaomiChannel() || MyApplication.is360Version()) {
            adSize.setWidth(getResources().getDimensionPixelSize(R.dimen.ad_view_width));
            adSize.setHeight(getResources().getDimensionPixelSize(R.dimen.ad_view_height));
        }
        // createBannerView may return null. The container is then not made visible here and no ad is
        // loaded.
        adView = NativeAdManager.getInstance().createBannerView(SettingActivity.this, adSize, "");
        if (adView != null) {
            adContainer.setVisibility(View.VISIBLE);
            adContainer.addView(adView);
            adView.load();
        }
    }

    private void setupButtons() {
        //声音
        videoVoiceButton = (MySettingButton) findViewById(R.id.btn_video_voice);
        // The starting state comes from voiceEnabled, which is off when nothing is saved.
        videoVoiceButton.setToggleState(voiceEnabled ? MySettingButton.ToggleState.Open : MySettingButton.ToggleState.Close);
        videoVoiceButton.setOnToggleStateChangeListener(new MySettingButton.OnToggleStateChangeListener() {
            @Override
            public void onStateChanged(MySettingButton.ToggleState state) {
                // Switching on, on API 23+ without RECORD_AUDIO, is not saved here. It is held in
                // pendingVoiceState and written in onRequestPermissionsResult under request code
                // 11. Switching off, below 23, or with the permission granted, it is saved at once.
                if (state == MySettingButton.ToggleState.Open && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && SettingActivity.this
                        .checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    // 没有录音权限时先申请，结果在 onRequestPermissionsResult 中保存
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 11);
                    // requestPermissions returns before the user answers. The callback arrives
                    // later on the main thread, so this field is set before it is read.
                    pendingVoiceState = state;
                } else {
                    prefs.edit().putBoolean(PrefKeys.VOICE_ENABLED, state == MySettingButton.ToggleState.Open).apply();
                    AppUtils.showToast(SettingActivity.this, AppUtils.getString(R.string.set_cuccess));
                }
            }
        });
        // 触碰时显示次序
        MySettingButton showLocationButton = (MySettingButton) findViewById(R.id.btn_show_location);
        // The starting state is on when nothing is saved.
        showLocationButton.setToggleState(showLocation ? MySettingButton.ToggleState.Open : MySettingButton.ToggleState.Close);
        showLocationButton.setOnToggleStateChangeListener(new MySettingButton.OnToggleStateChangeListener() {
            @Override
            public void onStateChanged(MySettingButton.ToggleState state) {
                // Both branches write the same key; the stored value is state == Open, followed by
                // the same toast.
                if (state == MySettingButton.ToggleState.Open) {
                    prefs.edit().putBoolean(PrefKeys.SHOW_LOCATION, true).apply();
                } else {
                    prefs.edit().putBoolean(PrefKeys.SHOW_LOCATION, false).apply();
                }
                AppUtils.showToast(SettingActivity.this, AppUtils.getString(R.string.set_cuccess));
            }
        });

        // 视频自动跳转
        MySettingButton autoJumpButton = (MySettingButton) findViewById(R.id.btn_auto_jump);
        // Defaults to on when nothing is saved, the same as the location toggle.
        autoJumpButton.setToggleState(autoJump ? MySettingButton.ToggleState.Open : MySettingButton.ToggleState.Close);
        autoJumpButton.setOnToggleStateChangeListener(new MySettingButton.OnToggleStateChangeListener() {
            @Override
            public void onStateChanged(MySettingButton.ToggleState state) {
                if (state == MySettingButton.ToggleState.Open) {
                    prefs.edit().putBoolean(PrefKeys.AUTO_JUMP, true).apply();
                } else {
                    prefs.edit().putBoolean(PrefKeys.AUTO_JUMP, false).apply();
                }
                AppUtils.showToast(SettingActivity.this, AppUtils.getString(R.string.set_cuccess));
            }

        });


        // 视频质量
        final TextView quality = (TextView) findViewById(R.id.tv_quality);
        // The same array supplies the dialog items, so a tapped position maps straight to a name.
        // For example, tapping the third item stores 2 and shows qualityNames[2].
        final String[] qualityNames = getResources().getStringArray(R.array.video_quality);
        // A saved index outside the array throws here, so stored quality values must stay below
        // the array's length.
        quality.setText(qualityNames[videoQuality]);
        LinearLayout videoQuality = (LinearLayout) findViewById(R.id.ll_video_quality);
        videoQuality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping an item saves it and closes the list dialog. The OK button has no
                // listener and only dismisses it.
                new AlertDialog.Builder(SettingActivity.this)
                        .setTitle(AppUtils.getString(R.string.video_quality))
                        .setItems(getResources().getStringArray(R.array.video_quality), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppUtils.showToast(SettingActivity.this, String.valueOf(which));
                                prefs.edit().putInt(PrefKeys.VIDEO_QUALITY, which).apply();
                                // apply() updates the in-memory map at once, so reading it back
                                // here returns which before the disk write finishes.
                                quality.setText(qualityNames[prefs.getInt(PrefKeys.VIDEO_QUALITY, 0)]);
                                AppUtils.showToast(SettingActivity.this, AppUtils.getString(R.string.set_cuccess));
                            }
                        })
                        .setPositiveButton(AppUtils.getString(R.string.ok), null)
                        .show();

            }
        });


        // 清除缓存
        LinearLayout clearCache = (LinearLayout) findViewById(R.id.ll_clear_cache);

        final TextView cacheSize = (TextView) findViewById(R.id.tv_cache_size);
        // The size is computed on the main thread when the screen opens and again after each
        // clear.
        String cacheSizeText = StorageUtils.getFormattedSize(DirectoryPaths.CACHE_DIR);
        cacheSize.setText(cacheSizeText);

        clearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AlertDialog.Builder(SettingActivity.this)
                        .setTitle(AppUtils.getString(R.string.clear_cache))
                        .setMessage(DirectoryPaths.CACHE_DIR)
                        .setPositiveButton(AppUtils.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears the directory on the main thread, then measures it again
                                // so the label shows whatever remains.
                                StorageUtils.clearDirectory(DirectoryPaths.CACHE_DIR);
                                String cacheSizeText = StorageUtils.getFormattedSize(DirectoryPaths.CACHE_DIR);
                                cacheSize.setText(cacheSizeText);
                                AppUtils.showToast(SettingActivity.this, AppUtils.getString(R.string.execute_success));
                            }
                        })
                        .setNegativeButton(AppUtils.getString(R.string.cancel), null)
                        .show();
            }
        });

    }


    /**
     * 读取已有设置值
     */
    private void loadPreferences() {
        // Uses the MODE_PRIVATE file named by PrefKeys.PREFS_NAME. VideoPlayActivity reads
        // per-video orientation flags from the same file.
        prefs = getSharedPreferences(PrefKeys.PREFS_NAME, MODE_PRIVATE);
        // Defaults when a key is missing: voice off, location on, auto jump on, quality index 1.
        voiceEnabled = prefs.getBoolean(PrefKeys.VOICE_ENABLED, false);
        showLocation = prefs.getBoolean(PrefKeys.SHOW_LOCATION, true);
        autoJump = prefs.getBoolean(PrefKeys.AUTO_JUMP, true);
        videoQuality = prefs.getInt(PrefKeys.VIDEO_QUALITY, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adView is null when createBannerView returned nothing, so the null check is required.
        if (adView != null) adView.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, not only when leaving, so the interstitial can also appear when
        // another activity covers this one. The shared counter goes back to 0 after it is shown.
        if (MainActivity.adShowCount > 2) {
            InterstitialAdManager.getInstance().showAd(this);
            MainActivity.adShowCount = 0;
        }

        // The banner follows the activity: it is paused here, resumed in onResume and destroyed in
        // onDestroy.
        if (adView != null) {
            adView.pause();
        }
    }


    /**
     * 初始化ActionBar
     */
    private void setupActionBar() {
        // getSupportActionBar returns null when the theme has no action bar, and the calls below
        // would then throw.
        ActionBar ab = getSupportActionBar();
        ab.setTitle(AppUtils.getString(R.string.main_location)); //设置标题
        ab.setDisplayHomeAsUpEnabled(true); // 显示返回箭头
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                //返回箭头被点击
                finish();
                break;
            default:
                break;
        }
        // After finish() for the up arrow, the item still goes to the superclass, and its result
        // is returned.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 11 is handled. Other codes leave the switch with no effect.
        switch (requestCode) {
            case 11: {
                // Only the first entry is checked, because request 11 asks for RECORD_AUDIO alone.
                // An interrupted request delivers empty arrays and counts as a denial.
                if (grantResults.length > 0 && permissions[0].equals(Manifest.permission.RECORD_AUDIO) &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // The stored value follows the state the toggle was waiting on, which was
                    // recorded when the request was made.
                    if (pendingVoiceState == MySettingButton.ToggleState.Open) {
                        prefs.edit().putBoolean(PrefKeys.VOICE_ENABLED, true).apply();
                    } else {
                        prefs.edit().putBoolean(PrefKeys.VOICE_ENABLED, false).apply();
                    }
                    AppUtils.showToast(SettingActivity.this, AppUtils.getString(R.string.set_cuccess));

                } else {
                    // On denial the toggle is shown as Close. It is enabled only for the
                    // setToggleState call and left disabled afterwards.
                    videoVoiceButton.setEnabled(true);
                    videoVoiceButton.setToggleState(MySettingButton.ToggleState.Close);
                    videoVoiceButton.setEnabled(false);
                    AppUtils.showToast(SettingActivity.this, AppUtils.getString
                            (R.string.try_again_without_permission));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adView is null when no banner was created, so resume is skipped then.
        if (adView != null) {
            adView.resume();
        }
    }
}
