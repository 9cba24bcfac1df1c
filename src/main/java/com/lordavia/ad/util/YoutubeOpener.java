/*
 * Opens a YouTube video by id, preferring the installed app and falling back to the web page.
 */
package com.lordavia.ad.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class YoutubeOpener {

    public static void openYoutube(Activity activity, String videoId) {

        Intent appYoutube = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
        Intent webYoutube = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoId));

        // If no activity handles the vnd.youtube scheme, the web URL is started instead; a failure
        // there is not caught.
        try {
            activity.startActivity(appYoutube);
        } catch (ActivityNotFoundException ex) {
            activity.startActivity(webYoutube);
        }
    }
}
