/*
 * Displays images from a two-level cache: an in-memory LRU of decoded bitmaps in front of JPEG
 * files under DirectoryPaths.CACHE_DIR. displayImage shows the launcher icon first, then replaces
 * it with a memory hit, or with a disk hit that it also copies into memory. Nothing here writes to
 * disk on its own; files appear only when callers use getDiskCache().saveBitmap. Both levels key
 * their entries by the same path string.
 */
package com.lordavia.screencatcher.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import com.lordavia.screencatcher.config.DirectoryPaths;
import com.lordavia.screencatcher.pro.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageLoader {


    private final MemoryCache memoryCache = new MemoryCache();
    private final DiskCache diskCache = new DiskCache();

    public DiskCache getDiskCache() {
        return diskCache;
    }

    /**
     * A disk hit is decoded on the calling thread, which blocks for the file read and decode.
     */
    public void displayImage(ImageView imageView, String path) {
        imageView.setImageResource(R.mipmap.ic_launcher);

        Bitmap bitmap = memoryCache.getBitmap(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // On a disk miss bitmap is null and the placeholder stays.
            bitmap = diskCache.loadBitmap(path);
            if (bitmap != null) {
                memoryCache.putBitmap(path, bitmap);
                imageView.setImageBitmap(bitmap);
            }
        }

    }

    public class MemoryCache {

        LruCache<String, Bitmap> lruCache;

        public MemoryCache() {
            // The budget is one eighth of the maximum heap, counted in bytes because sizeOf
            // returns bytes; a 256 MB heap gives 32 MB. Taking the min with Integer.MAX_VALUE
            // keeps the int cast from overflowing.
            final long maxMemory = Runtime.getRuntime().maxMemory();
            final int cacheSize = (int) Math.min(maxMemory / 8, Integer.MAX_VALUE);
            lruCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return sizeOfBitmap(key, value);
                }
                protected int sizeOfBitmap(String key, Bitmap value) {
                    // Row bytes times height gives a bitmap's pixel memory; a 1080x1920 RGB_565
                    // bitmap weighs 2160*1920 = 4,147,200 bytes.
                    return value.getRowBytes() * value.getHeight();
                }
            };

        }

        public Bitmap getBitmap(String path) {
            return lruCache.get(path);
        }

        public void putBitmap(String path, Bitmap bitmap) {
            try {
                // LruCache.put throws on a null key or value; the exception is logged and nothing
                // is cached.
                lruCache.put(path, bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public class DiskCache {

        public Bitmap loadBitmap(String path) {
            Bitmap bitmap = null;
            try {
                // The path becomes a flat file name through the same AppUtils.toFileName call used
                // by saveBitmap, so load and save map a path to the same file.
                String fileName = AppUtils.toFileName(path);

                File file = new File(DirectoryPaths.CACHE_DIR, fileName);
                if (file.exists()) {

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // RGB_565 uses 2 bytes per pixel instead of 4, halving memory but dropping
                    // alpha; inSampleSize 1 keeps full resolution.
                    options.inSampleSize = 1;
                    options.inPreferredConfig = Bitmap.Config.RGB_565;

                    try (FileInputStream in = new FileInputStream(file)) {
                        // decodeStream returns null for unreadable data, and displayImage treats
                        // that as a miss.
                        bitmap = BitmapFactory.decodeStream(in, null, options);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        public void saveBitmap(String path, Bitmap bitmap) {
            try {

                String fileName = AppUtils.toFileName(path);

                File file = new File(DirectoryPaths.CACHE_DIR, fileName);
                final File parent = file.getParentFile();
                // The cache directory is created on the first save; if it still cannot be written,
                // opening the stream throws and the error is logged below.
                if (!parent.exists()) {
                    parent.mkdirs();
                }

                try (FileOutputStream out = new FileOutputStream(file)) {
                    // Saved as JPEG at quality 100, which keeps no transparency, matching the
                    // RGB_565 decode on load.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
