package com.lordavia.ad.api;

import android.view.ViewGroup;

/**
 * Full-screen splash ad shown inside the given container. The listener hears when no ad can be
 * shown, so the splash screen can go on.
 */
public interface SplashAd {
    void loadAd(ViewGroup container, Listener listener);

    interface Listener {
        void onAdFailed(String message);
    }
}
