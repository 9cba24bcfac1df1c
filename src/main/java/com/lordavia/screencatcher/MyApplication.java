/*
 * Holds app-wide state: the application instance set in onCreate, a single-thread executor, a
 * Handler on the main looper, screen-size helpers and a foreground flag. The static getters read
 * that instance, so before onCreate getAppContext returns null and getMainHandler throws a
 * NullPointerException.
 */
package com.lordavia.screencatcher;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lordavia.common.provider.NullAdProvider;
import com.lordavia.screencatcher.util.DisplayUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The pro edition for the Play store: it is on none of the other channels and shows no ads.
 */
public class MyApplication extends Application {

    private static MyApplication instance;
    /**
     * One worker thread, so submitted tasks run one at a time in order; it is created when the
     * class loads, before onCreate.
     */
    private static final ExecutorService threadPool = Executors.newSingleThreadExecutor();

    /**
     * BaseActivity's fallback counter when the task list can't be read.
     */
    public static int launchCount = 0;
    public static int maxLaunchCount = 3;

    private Handler mainHandler;
    /**
     * Set when the app was left and its next resume counts as a return.
     */
    private boolean foreground = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so the static getters can be used from here on.
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        NullAdProvider.getInstance().init(this);
    }

    public static Context getAppContext() {
        return instance;
    }

    public static ExecutorService getThreadPool() {
        return threadPool;
    }

    public static Handler getMainHandler() {
        return instance.mainHandler;
    }

    public static int getScreenWidth() {
        return DisplayUtils.getScreenWidth(instance);
    }

    public static int getScreenHeight() {
        return DisplayUtils.getScreenHeight(instance);
    }

    public static boolean isLandscape() {
        // The comparison is strict, so a square screen counts as portrait; e.g. 1080x1920 gives
        // false and 1920x1080 gives true.
        return getScreenWidth() > getScreenHeight();
    }

    public void markForeground() {
        foreground = true;
    }

    public void markBackground() {
        foreground = false;
    }

    public boolean isForeground() {
        return foreground;
    }

    /**
     * Fixed answers for this edition: every channel check below returns false and isProVersion
     * returns true.
     */
    public static boolean isXiaomiChannel() {
        return false;
    }

    public static boolean isOppoChannel() {
        return false;
    }

    public static boolean isGdtUnionChannel() {
        return false;
    }

    public static boolean is360Version() {
        return false;
    }

    public static boolean isThirdMarketChannel() {
        return false;
    }

    public static boolean isOtherEdition() {
        return false;
    }

    public static boolean isProVersion() {
        return true;
    }
}
