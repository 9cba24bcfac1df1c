package com.lordavia.screencatcher.services;

import android.view.ViewGroup;

import com.lordavia.ads.service.AdConfig;
import com.lordavia.ads.service.SplashAdService;
import com.lordavia.common.ad.AdServiceFactory;

/**
 * 单例模式 实现SplashAdManager 类，实现处理是否全屏广告显示逻辑
 */
public class SplashAdManager implements SplashAdService {

    private static SplashAdManager instance;
    private SplashAdService adProvider;

    /**
     * 构造方法，从工厂类获取开屏广告服务
     */
    private SplashAdManager() {

        this.adProvider = AdServiceFactory.getInstance().getSplashAdService(AdConfig.Platform.Default);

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

    /**
     * Unlike the other managers this checks no remove-ad flags. Without a provider the callback
     * gets onFailed at once so callers do not wait; a null callback is tolerated.
     */
    @Override
    public void showSplash(ViewGroup viewGroup, SplashAdService.Listener callback) {
        if(adProvider == null) {
            if(callback != null) callback.onFailed("no splash ad service");
        } else {
            adProvider.showSplash(viewGroup, callback);
        }
    }
}
