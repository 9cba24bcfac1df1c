/*
 * Sends the user to a store page, preferring the Play Store app and falling back to the store
 * website. rateApp first records that rating was done and broadcasts it, then opens this app's
 * page.
 */
package com.lordavia.common.store;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.lordavia.screencatcher.AppBroadcasts;
import com.lordavia.screencatcher.PrefsNames;

import java.util.List;

public class StoreHelper {
    private static void openStore(Context context, String uriPrefix, String appId) {
        final String appUri = uriPrefix + appId;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(appUri));
        // The intent is pinned to the Play Store and started only if the Play Store is among the
        // apps resolving the market URI; other store apps are ignored.
        List<ResolveInfo> otherApps = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo otherApp : otherApps) {
            if (otherApp.activityInfo.packageName.equals("com.android.vending")) {
                intent.setPackage("com.android.vending");
                context.startActivity(intent);
                return;
            }
        }
        // No Play Store app installed: open the store web page instead
        String url;
        // A prefix containing "search" maps to the publisher search page and anything else to the
        // app details page. rateApp passes the details prefix, so appId is this app's package
        // name.
        if (uriPrefix.contains("search")) {
            url = "https://play.google.com/store/search?q=pub:" + appId;
            intent.setData(Uri.parse(url));
        } else {
            url = "https://play.google.com/store/apps/details?id=" + appId;
            intent.setData(Uri.parse(url));
        }
        // Any ActivityNotFoundException from the web fallback propagates to the caller.
        context.startActivity(intent);
    }

    public static void rateApp(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PrefsNames.PREF_FILE, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PrefsNames.KEY_RATE_DONE, true);
        editor.apply();
        AppBroadcasts.sendCommentedBroadcast();
        openStore(context, "market://details?id=", context.getPackageName());
    }
}
