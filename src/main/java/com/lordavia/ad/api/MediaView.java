package com.lordavia.ad.api;

/**
 * An ad View that plays media; the host may listen to it.
 */
public interface MediaView {
    void setLordaviaMediaViewListener(Listener listener);

    /**
     * Empty marker type. Concrete listeners add their own callbacks.
     */
    interface Listener {
    }
}
