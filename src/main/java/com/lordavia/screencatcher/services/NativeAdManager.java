/*
 * Singleton that wraps a banner ad provider fetched once from NullAdProvider and applies the app's
 * ad-suppression checks before each banner is created. createBannerView reads the purchase flag
 * and the expiry timestamp from the ad preferences through the caller's context, so nothing is
 * cached between calls.
 */
package com.lordavia.screencatcher.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordavia.ad.api.AdProvider;
import com.lordavia.ad.api.BannerAd;
import com.lordavia.ad.api.BannerView;
import com.lordavia.common.provider.NullAdProvider;
import com.lordavia.screencatcher.PrefsNames;

/**
 * 单例模式 NativeAdManager，处理是否显示广告的逻辑
 */
public class NativeAdManager implements BannerAd {

    private static NativeAdManager instance;
    private BannerAd adProvider;

    /**
     * 构造方法，从工厂类获取原生广告服务
     */
    private NativeAdManager() {


        this.adProvider = NullAdProvider.getInstance().getBannerAd(AdProvider.AdSource.Default);

    }

    /**
     * 返回单例
     *
     * @return instance的实例。
     */
    public static final synchronized NativeAdManager getInstance() {

        if (instance == null) {
            instance = new NativeAdManager();
        }
        return instance;
    }

    /**
     * Returns null when ads are bought off, suppressed until a
     * future expiry, or no provider exists; callers must handle null.
     */
    @Override
    public BannerView createBannerView(final Context context, final BannerAd.AdSize adSize, String posId) {

        // The preferences are opened through the passed context on every call, so that context
        // must not be null.
        final SharedPreferences prefs = context.getSharedPreferences(PrefsNames.AD_PREFS, Context.MODE_PRIVATE);

        // 已购买去广告，则什么都不做
        if (prefs.getBoolean("KEY_IS_BUY_REMOVE_AD", false)) {
            return null;
        }

        //查询是否过期
        final long expire = prefs.getLong("KEY_NO_AD_EXPIRE", -1);
        // Ads stay off only while an expiry is set and still ahead; for example, expire = now +
        // 60000 suppresses banners for up to a minute.
        if (expire != -1 && System.currentTimeMillis() < expire) {
            return null;
        }

        return adProvider == null ? null : adProvider.createBannerView(context, adSize, posId);
    }
}
