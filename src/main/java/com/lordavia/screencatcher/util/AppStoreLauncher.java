package com.lordavia.screencatcher.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.lordavia.screencatcher.PrefsNames;

import java.util.List;

/**
 * 跳转到google play相关的页面
 */
public class AppStoreLauncher {

    
    private static void openStoreLink(Context context,String head,String id) {
        String link = head + id;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));

        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);

        if (isGooglePlayInstalled(list)) {
            intent.setPackage("com.android.vending");
            context.startActivity(intent);
        } else {
            // The search case is recognised only by the word "search" in the prefix; any other
            // prefix becomes an app details link.
            if (head.contains("search")){
                link = "https://play.google.com/store/search?q=pub:" + id;
            }else{
                link = "https://play.google.com/store/apps/details?id=" + id;
            }
            intent.setData(Uri.parse(link));
            // No FLAG_ACTIVITY_NEW_TASK is added here, so callers should pass an Activity context.
            context.startActivity(intent);
        }
    }

    /**
     * Scans the activities that resolved the market link; an empty list returns false.
     */
    private static boolean isGooglePlayInstalled(List<ResolveInfo> list) {
        for (ResolveInfo resolveInfo : list) {
            if (resolveInfo.activityInfo.packageName.equals("com.android.vending")) {
                return true;
            }
        }
        return false;
    }

    public static void rateApp(Context context) {
        //标记已进行过评分
        SharedPreferences sharedPreferences = context.getSharedPreferences(PrefsNames.PREF_FILE, Context.MODE_PRIVATE);
        // The rating flag is written before the store opens, so it is set even if the user leaves
        // without rating.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PrefsNames.KEY_RATE_DONE, true);
        editor.apply();
        openStoreLink(context,"market://details?id=", context.getPackageName());
    }

    public static void openProVersion(Context context) {
        openStoreLink(context,"market://details?id=","com.example.screencatcher.pro");
    }

    public static void openDeveloperSearch(Context context) {
        openStoreLink(context,"market://search?q=pub:", "ExamplePublisher");
    }

    
}
