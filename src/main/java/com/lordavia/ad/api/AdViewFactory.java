/*
 * Builds a View for a given ad slot, shaped by caller-supplied options.
 */
package com.lordavia.ad.api;

import android.view.View;

import com.lordavia.ad.model.AdSlot;

public interface AdViewFactory {
    View createView(AdSlot adSlot, ViewOptions options);

    interface ViewOptions {
    }
}
