package com.lordavia.screencatcher.config;

/**
 * The settings file and its keys. The recorder's per-video orientation flags live in the same
 * file, keyed by AppUtils.toFileName of the video's path.
 */
public class PrefKeys {
    public static final String PREFS_NAME = "settings";
    /**
     * Record sound with the video; off by default.
     */
    public static final String VOICE_ENABLED = "voice_enabled";
    /**
     * Index into R.array.video_quality: 0, 1 or 2.
     */
    public static final String VIDEO_QUALITY = "video_quality";
    /**
     * Open the video list after a recording stops; on by default.
     */
    public static final String AUTO_JUMP = "auto_jump";
    public static final String SHOW_LOCATION = "show_location";
    /**
     * A long press on the floating ball opens the app; on by default.
     */
    public static final String KEY_LONG_CLICK_OPEN = "long_click_open";
    public static final String KEY_TIPS_SHOWN = "tips_shown";
}
