package com.lordavia.screencatcher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.lordavia.screencatcher.TestStorage;
import com.lordavia.screencatcher.config.DirectoryPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @Test
    public void thumbnailComesFromDiskThenFromMemory() {
        TestStorage.use();
        String video = DirectoryPaths.SAVE_PATH + "a.mp4";
        ImageLoader loader = new ImageLoader();
        loader.getDiskCache().saveBitmap(video, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());

        loader.displayImage(view, video);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(64, shown.getWidth());
        assertEquals(48, shown.getHeight());

        assertTrue(new File(DirectoryPaths.CACHE_DIR, AppUtils.toFileName(video)).delete());
        loader.displayImage(view, video);
        assertSame(shown, ((BitmapDrawable) view.getDrawable()).getBitmap());
    }
}
