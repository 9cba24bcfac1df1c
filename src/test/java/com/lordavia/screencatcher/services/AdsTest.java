package com.lordavia.screencatcher.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.lordavia.ad.api.AdComponent;
import com.lordavia.ad.api.AdViewFactory;
import com.lordavia.ad.api.BannerAd;
import com.lordavia.ad.model.AdSlot;
import com.lordavia.screencatcher.HelpActivity;
import com.lordavia.screencatcher.MainActivity;
import com.lordavia.screencatcher.TestStorage;
import com.lordavia.screencatcher.VideoPlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The ad managers over the app's provider, which has no ads, and the interstitial thresholds. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void setUp() {
        TestStorage.use();
        MainActivity.adShowCount = 0;
    }

    @After
    public void resetCount() {
        MainActivity.adShowCount = 0;
    }

    /** Has the banner manager hand out the given view for the main and result placements, as an ad network would; null ends it. */
    public static void serve(View ad) {
        BannerAdManager.placementMain = BannerAdManager.placementResult = ad == null ? null : new AdSlot();
        AdViewFactory network = ad == null ? null : (slot, options) -> ad;
        ReflectionHelpers.setField(BannerAdManager.getInstance(), "defaultAdProvider", network);
    }

    @Test
    public void managersGiveNoAdAndThrowNothing() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(BannerAdManager.getInstance().createView(new AdSlot(), new AdViewFactory.ViewOptions() {
        }));
        assertNull(NativeAdManager.getInstance().createBannerView(activity, BannerAd.AdSize.BANNER, ""));
        // The splash must hear at once that no ad comes, or it would wait.
        String[] failed = {null};
        SplashAdManager.getInstance().loadAd(new FrameLayout(activity), message -> failed[0] = message);
        assertNotNull(failed[0]);
        InterstitialAdManager interstitial = InterstitialAdManager.getInstance();
        AdComponent.AdListener listener = new AdComponent.AdListener() {
        };
        interstitial.preloadAd(activity);
        interstitial.preloadAdWithCallback(activity, listener);
        interstitial.showAd(activity);
        interstitial.hideAdWithCallback(activity, listener);
    }

    // Each open counts; leaving on the open that passes the threshold asks for the ad and resets.
    private void assertResetOnOpen(Class<? extends Activity> screen, Intent intent, int opens) {
        for (int i = 1; i <= opens; i++) {
            Robolectric.buildActivity(screen, intent).setup().pause().stop().destroy();
            assertEquals(screen.getSimpleName() + " open " + i, i == opens ? 0 : i, MainActivity.adShowCount);
        }
    }

    @Test
    public void helpAsksForInterstitialPastTwo() {
        assertResetOnOpen(HelpActivity.class, null, 3);
    }

    @Test
    public void videoPlayAsksForInterstitialPastFive() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
                .putExtra("filePath", "/none.mp4");
        assertResetOnOpen(VideoPlayActivity.class, intent, 6);
    }
}
