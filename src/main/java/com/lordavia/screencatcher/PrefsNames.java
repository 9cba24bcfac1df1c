package com.lordavia.screencatcher;

/**
 * Names of the app's own preference file and its keys, apart from the settings (config.PrefKeys).
 */
public class PrefsNames {
    /**
     * Holds the rated flag and the rate prompt's counter.
     */
    public static final String PREF_FILE = "app_prefs";
    /**
     * Set once the user went to rate the app; no rate prompt shows after that.
     */
    public static final String KEY_RATE_DONE = "rate_done";
    public static final String KEY_LAUNCH_COUNT = "launch_count";
    public static final String KEY_EDITION_SAVED = "edition_saved";
    /**
     * Holds the remove-ad purchase and its expiry, which the ad managers read.
     */
    public static final String AD_PREFS = "ad_prefs";
}
