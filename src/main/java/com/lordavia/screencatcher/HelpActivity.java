/*
 * Help screen that shows where captured files are saved, with an optional banner ad and an
 * occasional interstitial. Each start bumps the shared counter MainActivity.adShowCount; when this
 * screen is destroyed with the counter above 2, an interstitial is shown and the counter reset.
 * The banner view, if the ad manager returns one, is loaded in onCreate and then paused, resumed
 * and destroyed together with the activity.
 */
package com.lordavia.screencatcher;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordavia.ad.api.BannerAd;
import com.lordavia.ad.api.BannerView;
import com.lordavia.ad.api.analytics.AnalyticsTracker;
import com.lordavia.screencatcher.config.DirectoryPaths;
import com.lordavia.screencatcher.pro.R;
import com.lordavia.screencatcher.services.InterstitialAdManager;
import com.lordavia.screencatcher.services.NativeAdManager;
import com.lordavia.screencatcher.util.AppUtils;

public class HelpActivity extends AppCompatActivity {
    private BannerView adView;
    private LinearLayout adContainer;

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.getInstance().trackPage("帮助界面");
        // This runs on every start, so coming back to this screen also counts toward the
        // interstitial.
        MainActivity.adShowCount++;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setupActionBar();
        TextView tvFilePath = (TextView) findViewById(R.id.tv_file_path);
        tvFilePath.setText(DirectoryPaths.SAVE_PATH);
        adContainer = (LinearLayout) findViewById(R.id.lvAds);
        BannerAd.AdSize adSize = BannerAd.AdSize.BANNER;
        // Xiaomi-channel builds size the banner from dimension resources instead of keeping the
        // default banner size.
        if (MyApplication.isXiaomiChannel()) {
            adSize.setWidth(getResources().getDimensionPixelSize(R.dimen.ad_view_width));
            adSize.setHeight(getResources().getDimensionPixelSize(R.dimen.ad_view_height));
        }
        adView = NativeAdManager.getInstance().createBannerView(this, adSize, "");
        // createBannerView can return null; the container is then not made visible here and
        // nothing is loaded.
        if (adView != null) {
            adContainer.setVisibility(View.VISIBLE);
            adContainer.addView(adView);
            adView.load();
        }
        // The ad container is hidden in the pro build
        if (MyApplication.isProVersion()) {
            adContainer.setVisibility(View.GONE);
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(AppUtils.getString(R.string.main_help));
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // For example, after three starts the counter is 3, so closing here shows the interstitial
        // and resets the counter to 0; at 2 nothing is shown.
        if (MainActivity.adShowCount > 2) {
            InterstitialAdManager.getInstance().showAd(this);
            MainActivity.adShowCount = 0;
        }
        if (adView != null) adView.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) adView.pause();
    }
}
