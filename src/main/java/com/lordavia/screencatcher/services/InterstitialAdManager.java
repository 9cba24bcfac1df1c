/*
 * Singleton that forwards interstitial ad calls to a single provider fetched from NullAdProvider
 * at construction. The provider is driven in one of two shapes: as an AdLifecycle, whose calls
 * take the Activity, or otherwise as an AdLoader, which works through load and listener
 * registration. Only showAd checks the ad-removal purchase flag and the no-ad expiry timestamp;
 * the preload and callback methods reach the provider whenever it exists. The preferences object
 * is opened once in the constructor and read again on each showAd call.
 */
package com.lordavia.screencatcher.services;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lordavia.ad.api.AdComponent;
import com.lordavia.ad.api.AdLifecycle;
import com.lordavia.ad.api.AdLoader;
import com.lordavia.ad.api.AdProvider;
import com.lordavia.common.provider.NullAdProvider;
import com.lordavia.screencatcher.MyApplication;
import com.lordavia.screencatcher.PrefsNames;

/**
 * 插页广告管理对象，单例，处理是否显示广告的逻辑
 */
public class InterstitialAdManager implements AdComponent {


    public static int adRequestCode = 12;


    private static InterstitialAdManager instance;
    private AdComponent adProvider;
    private SharedPreferences prefs;

    private InterstitialAdManager() {
        this.prefs = MyApplication.getAppContext().getSharedPreferences(PrefsNames.AD_PREFS,Context.MODE_PRIVATE);
        this.adProvider = NullAdProvider.getInstance().getInterstitialAd(AdProvider.AdSource.Default);
    }
    public static final synchronized InterstitialAdManager getInstance(){
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }



    /**
     * Only an AdLifecycle provider is preloaded; for any other provider, or for null, the call
     * does nothing.
     */
    public void preloadAd(Activity activity) {
        if (adProvider instanceof AdLifecycle){
            ((AdLifecycle) adProvider).loadAd(activity);
        }
    }



    public void showAd(Activity activity) {
        // A purchased ad removal suppresses every showAd call, whatever the expiry says.
        if (prefs.getBoolean("KEY_IS_BUY_REMOVE_AD", false)) return;

        // -1 means no ad-free period. An expiry still in the future returns without showing
        // anything; once now reaches it, the ad goes through.
        long expire = prefs.getLong("KEY_NO_AD_EXPIRE", -1);
        if (expire == -1 || System.currentTimeMillis() >= expire) {

            if (null != adProvider) {
                // Any provider that is not activity-bound is cast to AdLoader;
                // another type throws ClassCastException.
                if (adProvider instanceof AdLifecycle) {
                    ((AdLifecycle) adProvider).showAd(activity);
                } else {
                    ((AdLoader) adProvider).load();
                }
            }
        }
    }


    /**
     * On the AdLoader path the listener is only registered here; the actual loading happens later,
     * when showAd calls load().
     */
    public void preloadAdWithCallback(Activity activity, AdComponent.AdListener callback) {
        if (null != adProvider) {
            if (adProvider instanceof AdLifecycle) {
                ((AdLifecycle) adProvider).loadAdWithListener(activity,callback);
            } else {
                ((AdLoader) adProvider).addListener(callback);
            }
        }
    }

    /**
     * On the AdLoader path this removes the given listener, so pass the same one given to
     * preloadAdWithCallback. On the AdLifecycle path the callback is ignored and the ad is
     * destroyed for the activity.
     */
    public void hideAdWithCallback(Activity activity, AdComponent.AdListener callback) {
        if (null != adProvider) {
            if (adProvider instanceof AdLifecycle) {
                ((AdLifecycle) adProvider).destroyAd(activity);
            } else {
                ((AdLoader) adProvider).removeListener(callback);
            }
        }
    }
}
