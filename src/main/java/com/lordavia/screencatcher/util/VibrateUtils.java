/*
 * Vibrates the device once for the given number of milliseconds through the system Vibrator
 * service.
 */
package com.lordavia.screencatcher.util;

import android.content.Context;
import android.os.Vibrator;

public class VibrateUtils {

    public static void vibrate(final Context context, final long milliseconds) {
        final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

}
