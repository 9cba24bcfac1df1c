/*
 * Checks that ImageLoader shows a video's thumbnail from the disk cache and closes the cache file
 * after reading it. Once the disk copy is deleted, the loader must hand back the very same Bitmap
 * object from memory. isOpen reads the symbolic links under /proc/self/fd, so it works only where
 * that directory exists.
 */
package com.lordavia.screencatcher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    // Whether this process still holds the file open, from Linux's list of its open files.
    private static boolean isOpen(File file) throws IOException {
        // Each entry under /proc/self/fd is a symbolic link to one open file; try-with-resources
        // closes the directory listing itself.
        try (Stream<Path> handles = Files.list(Paths.get("/proc/self/fd"))) {
            return handles.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(file.toPath());
                } catch (IOException gone) {
                    return false;
                }
            });
        }
    }

    @Test
    public void thumbnailComesFromDiskThenFromMemory() throws Exception {
        TestStorage.use();
        // Only the path serves as the cache key; no video file is created.
        String video = DirectoryPaths.SAVE_PATH + "a.mp4";
        ImageLoader loader = new ImageLoader();
        loader.getDiskCache().saveBitmap(video, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        // The disk cache names its file by AppUtils.toFileName of the video path.
        File cached = new File(DirectoryPaths.CACHE_DIR, AppUtils.toFileName(video));
        // Saving must already have closed the file it wrote.
        assertFalse(isOpen(cached));
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());

        loader.displayImage(view, video);
        // Displaying must close the cache file after decoding it.
        assertFalse(isOpen(cached));
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(64, shown.getWidth());
        assertEquals(48, shown.getHeight());

        // With the disk copy gone, the second display can only be served from memory, which
        // assertSame checks down to the object.
        assertTrue(cached.delete());
        loader.displayImage(view, video);
        assertSame(shown, ((BitmapDrawable) view.getDrawable()).getBitmap());
    }
}
