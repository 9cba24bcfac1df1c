/*
 * Singleton that decides whether a banner view is produced for an ad slot and, if so, hands the
 * request to one of two view factories. The constructor fetches both factories once from
 * NullAdProvider, keyed by ad source. createView reads the ad preferences on every call, so a
 * purchase or a change of expiry takes effect without rebuilding the manager. Every suppressed or
 * unhandled case yields null, so callers must expect it.
 */
package com.lordavia.screencatcher.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.lordavia.ad.api.AdProvider;
import com.lordavia.ad.api.AdViewFactory;
import com.lordavia.ad.model.AdSlot;
import com.lordavia.common.provider.NullAdProvider;
import com.lordavia.screencatcher.MyApplication;
import com.lordavia.screencatcher.PrefsNames;

/**
 * 元素广告管理器。实现一个单例模式
 * 处理是否显示广告的逻辑
 */
public class BannerAdManager implements AdViewFactory {

    /**
     * Slot fields are compared by identity in createView, so the expiry exemption applies only to
     * the exact object stored in placementExit.
     */
    public static AdSlot placementMain;
    public static AdSlot placementResult;
    public static AdSlot placementExit;
    public static AdSlot placementSplash;
    private static BannerAdManager instance;
    private AdViewFactory facebookAdProvider;
    private AdViewFactory defaultAdProvider;

    private BannerAdManager() {
        defaultAdProvider = NullAdProvider.getInstance().getAdView(AdProvider.AdSource.Default);
        facebookAdProvider = NullAdProvider.getInstance().getAdView(AdProvider.AdSource.Facebook);
    }

    /**
     * Synchronized so two threads calling at once cannot each construct an instance.
     */
    public static final synchronized BannerAdManager getInstance() {
        if (instance == null) {
            instance = new BannerAdManager();
        }
        return instance;
    }

    @Override
    public View createView(AdSlot placement, AdViewFactory.ViewOptions options) {

        if(placement!=null) {
            final SharedPreferences prefs = MyApplication.getAppContext().getSharedPreferences(PrefsNames.AD_PREFS, Context.MODE_PRIVATE);

            if (!prefs.getBoolean("KEY_IS_BUY_REMOVE_AD", false)) {
                // -1 means no ad-free period was ever set. Otherwise ads resume once the current
                // time reaches this millisecond timestamp; for example, expire = 1000 with now =
                // 999 suppresses every slot except placementExit.
                final long expire = prefs.getLong("KEY_NO_AD_EXPIRE", -1);
                // placementExit 不受去广告有效期限制
                if (placementExit == placement || expire == -1 || System.currentTimeMillis() >= expire) {
                    // Only TYPE_FACEBOOK_ALL and TYPE_FACEBOOK_SMALL go to the Facebook factory;
                    // any other slot type, including one added later, falls through to the default
                    // factory.
                    if (placement.getType() == AdSlot.AdType.TYPE_FACEBOOK_ALL || placement.getType() == AdSlot.AdType.TYPE_FACEBOOK_SMALL) {
                        return facebookAdProvider == null ? null : facebookAdProvider.createView(placement, options);
                    } else {
                        return defaultAdProvider == null ? null : defaultAdProvider.createView(placement, options);
                    }
                }
            }
        }

        // Also reached when ads are suppressed.
        return null;
    }
}
