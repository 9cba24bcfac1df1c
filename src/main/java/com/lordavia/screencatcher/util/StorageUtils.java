package com.lordavia.screencatcher.util;

import android.content.Context;

import com.lordavia.screencatcher.config.DirectoryPaths;

import java.io.File;
import java.util.Locale;

public class StorageUtils {

    /**
     * The folder the videos are saved in, made when missing.
     */
    public static File getVideoDir(Context context) {
        File dir = new File(DirectoryPaths.SAVE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * A file's size, readable, e.g. 1.50 MB.
     */
    public static String getFileSize(String path) {
        return formatSize(new File(path).length());
    }

    /**
     * The size of everything in a folder, readable; 0 B when it is missing.
     */
    public static String getFormattedSize(String dir) {
        return formatSize(sizeOf(new File(dir)));
    }

    /**
     * Deletes what the folder holds and keeps the folder.
     */
    public static void clearDirectory(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                clearDirectory(file.getAbsolutePath());
            }
            file.delete();
        }
    }

    /**
     * Refuses a name that is taken, which renameTo would replace.
     */
    public static boolean renameFile(String from, String to) {
        return !new File(to).exists() && new File(from).renameTo(new File(to));
    }

    private static long sizeOf(File file) {
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File child : files) {
            size += sizeOf(child);
        }
        return size;
    }

    private static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double size = bytes / 1024.0;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f %s", size, units[unit]);
    }
}
