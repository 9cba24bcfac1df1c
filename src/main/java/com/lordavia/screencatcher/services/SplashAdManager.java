/*
 * Singleton that passes splash ad loads to a provider taken once from NullAdProvider, with no
 * purchase or expiry checks. When no provider exists, it reports the failure through the listener
 * instead.
 */
package com.lordavia.screencatcher.services;

import android.view.ViewGroup;

import com.lordavia.ad.api.AdProvider;
import com.lordavia.ad.api.SplashAd;
import com.lordavia.common.provider.NullAdProvider;

/**
 * 单例模式 实现SplashAdManager 类，实现处理是否全屏广告显示逻辑
 */
public class SplashAdManager implements SplashAd {

    private static SplashAdManager instance;
    private SplashAd adProvider;

    /**
     * 构造方法，从工厂类获取开屏广告服务
     */
    private SplashAdManager() {

        this.adProvider = NullAdProvider.getInstance().getSplashAd(AdProvider.AdSource.Default);

    }

    /**
     * 返回单例
     *
     * @return instance的实例。
     */
    public static final synchronized SplashAdManager getInstance() {

        if (instance == null) {
            instance = new SplashAdManager();

        }

        return instance;
    }

    @Override
    public void loadAd(ViewGroup viewGroup, SplashAd.Listener callback) {
        // Without a provider, onAdFailed is the only signal, and a null callback makes the call do
        // nothing at all.
        if(adProvider == null) {
            if(callback != null) callback.onAdFailed("no splash ad service");
        } else {
            adProvider.loadAd(viewGroup, callback);
        }
    }
}
