/*
 * Activity-bound ad lifecycle: load, optionally with a listener, then show and destroy.
 */
package com.lordavia.ad.api;

import android.app.Activity;

public interface AdLifecycle extends AdComponent {
    void loadAd(Activity activity);

    void loadAdWithListener(Activity activity, AdListener listener);

    void showAd(Activity activity);

    void destroyAd(Activity activity);
}
