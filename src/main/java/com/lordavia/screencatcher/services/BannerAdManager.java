package com.lordavia.screencatcher.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.lordavia.ads.service.AdConfig;
import com.lordavia.ads.service.BannerAdService;
import com.lordavia.ads.service.model.AdPlacement;
import com.lordavia.common.ad.AdServiceFactory;
import com.lordavia.screencatcher.MyApplication;
import com.lordavia.screencatcher.PrefsNames;

/**
 * 元素广告管理器。实现一个单例模式
 * 处理是否显示广告的逻辑
 */
public class BannerAdManager implements BannerAdService {

    /**
     * Assigned by callers; loadBanner compares placements by reference, so the same instances must
     * be passed in.
     */
    public static AdPlacement placementMain;
    public static AdPlacement placementResult;
    public static AdPlacement placementExit;
    public static AdPlacement placementSplash;
    private static BannerAdManager instance;
    private BannerAdService facebookAdProvider;
    private BannerAdService defaultAdProvider;

    /**
     * Facebook-typed placements go to the Facebook provider, all others to the default one.
     */
    private BannerAdManager() {
        defaultAdProvider = AdServiceFactory.getInstance().getBannerAdService(AdConfig.Platform.Default);
        facebookAdProvider = AdServiceFactory.getInstance().getBannerAdService(AdConfig.Platform.Facebook);
    }

    public static final synchronized BannerAdManager getInstance() {
        if (instance == null) {
            instance = new BannerAdManager();
        }
        return instance;
    }

    @Override
    public View loadBanner(AdPlacement placement, BannerAdService.Listener listener) {

        // A null placement or the remove-ad purchase always yields null, even for placementExit;
        // only the expiry window is bypassed for it.
        if(placement!=null) {
            final SharedPreferences prefs = MyApplication.getContext().getSharedPreferences(PrefsNames.AD_PREFS, Context.MODE_PRIVATE);

            if (!prefs.getBoolean("KEY_IS_BUY_REMOVE_AD", false)) {
                final long expire = prefs.getLong("KEY_NO_AD_EXPIRE", -1);
                // placementExit 不受去广告有效期限制
                if (placementExit == placement || expire == -1 || System.currentTimeMillis() >= expire) {
                    if (placement.getType() == AdPlacement.Type.TYPE_FACEBOOK_ALL || placement.getType() == AdPlacement.Type.TYPE_FACEBOOK_SMALL) {
                        return facebookAdProvider == null ? null : facebookAdProvider.loadBanner(placement, listener);
                    } else {
                        return defaultAdProvider == null ? null : defaultAdProvider.loadBanner(placement, listener);
                    }
                }
            }
        }

        // Also reached when ads are suppressed; the listener is not notified.
        return null;
    }
}
