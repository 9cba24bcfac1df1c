package com.lordavia.screencatcher.config;

import android.os.Environment;

import java.io.File;

/**
 * Folders on external storage. Fixed when the class loads.
 */
public class DirectoryPaths {
    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "ScreenCatcher" + File.separator;
    /**
     * The recorded videos.
     */
    public static final String SAVE_PATH = ROOT + "Video" + File.separator;
    /**
     * The video thumbnails, one file each, named by AppUtils.toFileName of the video's path.
     */
    public static final String CACHE_DIR = ROOT + "Cache" + File.separator;
}
