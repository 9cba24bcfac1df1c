/*
 * Checks which package and URI each store or YouTube helper starts, depending on whether an
 * installed app resolves the link. installed() registers an app for a link's view intent, and
 * opened() reads the next started activity as "package data" so one assertion covers both. A
 * "null" package means the intent named no app.
 */
package com.lordavia.screencatcher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.lordavia.ad.util.YoutubeOpener;
import com.lordavia.common.store.StoreHelper;
import com.lordavia.screencatcher.PrefsNames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** StoreHelper, AppStoreLauncher and YoutubeOpener: the app if installed, else the web page. */
@RunWith(RobolectricTestRunner.class)
public class StoreLinksTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    // Lets the URI's view intent resolve to an app of the given package.
    private void installed(String uri, String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        // Only an intent that matches this action and URI resolves to the given package.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    private String opened() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // getPackage() is null when the intent names no app, and the string concatenation then
        // shows "null".
        return intent.getPackage() + " " + intent.getDataString();
    }

    @Test
    public void rateOpensPlayStoreAppAndMarksRated() {
        String page = "market://details?id=" + activity.getPackageName();
        // Makes the market link resolve to the Play Store package, so rateApp targets that app.
        installed(page, "com.android.vending");
        AppStoreLauncher.rateApp(activity);
        assertEquals("com.android.vending " + page, opened());
        // The flag that stops the rate prompts.
        assertTrue(activity.getSharedPreferences(PrefsNames.PREF_FILE, Context.MODE_PRIVATE).getBoolean(PrefsNames.KEY_RATE_DONE, false));
        // StoreHelper's rateApp leads to the same Play Store page.
        StoreHelper.rateApp(activity);
        assertEquals("com.android.vending " + page, opened());
    }

    @Test
    public void withoutPlayStoreWebPagesOpen() {
        // With nothing registered, both helpers start web pages with no package set.
        AppStoreLauncher.openProVersion(activity);
        assertEquals("null https://play.google.com/store/apps/details?id=com.example.screencatcher.pro", opened());
        AppStoreLauncher.openDeveloperSearch(activity);
        assertEquals("null https://play.google.com/store/search?q=pub:ExamplePublisher", opened());
    }

    @Test
    public void youtubeAppElseWebPage() {
        // With this on, starting an intent that nothing resolves fails, so openYoutube must find
        // an app for the link it starts.
        shadowOf(activity.getApplication()).checkActivities(true);
        // At first only the web link resolves, so the web page opens; once the vnd.youtube link
        // resolves too, that one opens instead.
        installed("http://www.youtube.com/watch?v=abc", "com.android.browser");
        YoutubeOpener.openYoutube(activity, "abc");
        assertEquals("null http://www.youtube.com/watch?v=abc", opened());
        installed("vnd.youtube:abc", "com.google.android.youtube");
        YoutubeOpener.openYoutube(activity, "abc");
        assertEquals("null vnd.youtube:abc", opened());
    }
}
