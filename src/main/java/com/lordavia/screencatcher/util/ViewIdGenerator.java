package com.lordavia.screencatcher.util;

import android.view.View;

public class ViewIdGenerator {
    /**
     * An id no other generated view has, for views built in code.
     */
    public static int generateId() {
        return View.generateViewId();
    }
}
