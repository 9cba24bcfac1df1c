/*
 * Static helpers for screen sizes and dp-to-pixel conversion. Width and height come from the
 * default display's metrics through WindowManager. The status bar height comes from a platform
 * dimension resource found by reflection.
 */
package com.lordavia.screencatcher.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class DisplayUtils {
    /**
     * 获取statusBar高度
     */
    public static int getStatusBarHeight(Context context) {
        // Stays -1 when any reflective step or the resource lookup throws, so callers must treat
        // -1 as unknown.
        int result = -1;
        try {
            final Class<?> c = Class.forName("com.android.internal.R$dimen");
            final Object r = c.newInstance();
            final Field statusBarHeightField = c.getField("status_bar_height");
            final String heightString = statusBarHeightField.get(r).toString();
            final int resourceId = Integer.parseInt(heightString);
            result = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取屏幕的高度
     */
    public static int getScreenHeight(Context context) {
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics dm = new DisplayMetrics();
        // These metrics follow the current orientation, so width and height swap when the device
        // rotates.
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 获取屏幕的宽度
     */
    public static int getScreenWidth(Context context) {
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(Context context, final float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10 dp at a
        // scaledDensity of 1.3, stepped up to 1.5, gives (int)(15.5) = 15.
        return (int) (dpValue * getScaledDensity(context) + 0.5f);
    }

    private static float getScaledDensity(final Context context) {
        return roundToScaleStep(context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Rounds up to the next of 1, 1.5, 2 or 3, and passes larger values through: 0.75 becomes 1,
     * 1.2 becomes 1.5, 2.625 becomes 3 and 3.5 stays 3.5.
     */
    private static float roundToScaleStep(float f) {
        if (f <= 1f) {
            return 1f;
        }
        if (f <= 1.5) {
            return 1.5f;
        }
        if (f <= 2f) {
            return 2f;
        }
        if (f <= 3f) {
            return 3f;
        }
        return f;
    }

}
