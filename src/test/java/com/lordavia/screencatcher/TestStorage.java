package com.lordavia.screencatcher;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * Gives every test the same, emptied external storage folder: DirectoryPaths fixes its folders
 * when it first loads, while Robolectric makes a new one for each test. Call it in @Before.
 */
public class TestStorage {
    public static File use() {
        File root = new File("target/external-storage").getAbsoluteFile();
        delete(root);
        root.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        return root;
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        file.delete();
    }
}
