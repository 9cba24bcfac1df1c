package com.lordavia.ad.api.analytics;

import com.lordavia.ad.api.Logger;

/**
 * Records events and page views. The analytics service cannot be had here: this tracker writes
 * each call to the log through Logger.
 */
public class AnalyticsTracker {
    private static AnalyticsTracker instance;

    private AnalyticsTracker() {
    }

    public static synchronized AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public void trackEvent(String category, String action, String label) {
        Logger.logDebug("event: " + category + " / " + action + " / " + label);
    }

    public void trackPage(String name) {
        Logger.logDebug("page: " + name);
    }
}
