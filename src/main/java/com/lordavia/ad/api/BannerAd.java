package com.lordavia.ad.api;

import android.content.Context;

/**
 * Makes banner views of a given size for a placement id.
 */
public interface BannerAd {
    BannerView createBannerView(Context context, AdSize adSize, String posId);

    /**
     * Banner sizes. A channel may set its own width and height in pixels on a size.
     */
    enum AdSize {
        BANNER;

        private int width;
        private int height;

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }
}
