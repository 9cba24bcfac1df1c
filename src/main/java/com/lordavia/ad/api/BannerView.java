package com.lordavia.ad.api;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The View of one banner ad. The host adds it to a container, loads it and passes on its own
 * pause, resume and destroy.
 */
public abstract class BannerView extends FrameLayout {
    public BannerView(Context context) {
        super(context);
    }

    public abstract void load();

    public abstract void pause();

    public abstract void resume();

    public abstract void destroy();
}
