/*
 * Entry point for one ad backend: initialised with the Application, it then hands out
 * interstitial, splash, banner and view-factory components for a chosen ad source.
 */
package com.lordavia.ad.api;

import android.app.Application;

public interface AdProvider {
    void init(Application application);

    AdComponent getInterstitialAd(AdSource source);

    SplashAd getSplashAd(AdSource source);

    BannerAd getBannerAd(AdSource source);

    AdViewFactory getAdView(AdSource source);

    enum AdSource {
        Default,
        AdMob,
        Facebook,
        XiaoMi,
        Oppo,
        GDT,
        Baidu,
        AdHub
    }
}
