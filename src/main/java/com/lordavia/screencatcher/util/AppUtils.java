package com.lordavia.screencatcher.util;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.Toast;

import com.lordavia.screencatcher.MyApplication;

import java.io.File;
import java.net.URLConnection;

public class AppUtils {

    public static String getString(int resId) {
        return MyApplication.getAppContext().getString(resId);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Whether a service of this app with the given class name is running.
     */
    public static boolean isServiceRunning(String className) {
        ActivityManager am = (ActivityManager) MyApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The MIME type a file's name tells, e.g. video/mp4 for a .mp4 file.
     */
    public static String getMimeType(String path) {
        return URLConnection.guessContentTypeFromName(path);
    }

    /**
     * The file name a video path maps to: the thumbnail's name and the key of the video's
     * orientation flag. Each path gives its own name, e.g. /v/a.mp4 gives _v_a.mp4.
     */
    public static String toFileName(String path) {
        return path.replace(File.separatorChar, '_');
    }
}
