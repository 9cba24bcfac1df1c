/*
 * Ad component that loads without an Activity and notifies registered listeners.
 */
package com.lordavia.ad.api;

public interface AdLoader extends AdComponent {
    void load();

    void addListener(AdListener listener);

    void removeListener(AdListener listener);
}
