/*
 * No-op AdProvider singleton: init does nothing and every getter returns null whatever the source,
 * so callers must null-check each component they request.
 */
package com.lordavia.common.provider;

import android.app.Application;

import com.lordavia.ad.api.AdComponent;
import com.lordavia.ad.api.AdProvider;
import com.lordavia.ad.api.AdViewFactory;
import com.lordavia.ad.api.BannerAd;
import com.lordavia.ad.api.SplashAd;

public class NullAdProvider implements AdProvider {
    private static AdProvider instance;

    /**
     * Private so that getInstance is the only way to obtain one.
     */
    private NullAdProvider() {
    }

    /**
     * Created lazily on first call; synchronized so concurrent first calls cannot create two
     * instances.
     */
    public static synchronized AdProvider getInstance() {
        if (instance == null) {
            instance = new NullAdProvider();
        }
        return instance;
    }

    @Override
    public void init(Application application) {

    }

    @Override
    public AdComponent getInterstitialAd(AdSource source) {
        return null;
    }

    @Override
    public SplashAd getSplashAd(AdSource source) {
        return null;
    }

    @Override
    public BannerAd getBannerAd(AdSource source) {
        return null;
    }

    @Override
    public AdViewFactory getAdView(AdSource source) {
        return null;
    }
}
