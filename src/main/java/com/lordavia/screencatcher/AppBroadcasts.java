/*
 * Builds broadcast action names prefixed with the application's package name and sends intents
 * through LocalBroadcastManager, so they reach only receivers registered in this process. The
 * constants are computed when the class loads, from MyApplication's context, so that context must
 * exist before any of them is first read.
 */
package com.lordavia.screencatcher;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 广播发送集合
 */
public class AppBroadcasts {
    public static final String PACKAGE_NAME = MyApplication.getAppContext().getPackageName();

    public static final String ACTION_COMMENTED = PACKAGE_NAME + ".COMMENTED";
    public static final String ACTION_DELETE_VIDEO = PACKAGE_NAME + ".DELETE_VIDEO";
    public static final String ACTION_REMOVE_AD = PACKAGE_NAME + ".ACTION_REMOVE_AD";
    /**
     * 更新UI
     */
    public static final String ACTION_UPDATE_UI = PACKAGE_NAME + ".ACTION_UPDATE_UI";
    /**
     * 更新组改动
     */
    public static final String ACTION_UPDATE_UNIT = PACKAGE_NAME + ".ACTION_UPDATE_UNIT";
    /**
     * 广告来了
     */
    public static final String ACTION_AD_COME = PACKAGE_NAME + ".ACTION_AD_COME";

    public static void sendBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(intent);
    }

    /**
     * Sends an intent with only the COMMENTED action set and no extras.
     */
    public static void sendCommentedBroadcast() {
        Intent i = new Intent();
        i.setAction(AppBroadcasts.ACTION_COMMENTED);
        AppBroadcasts.sendBroadcast(i);
    }
}
