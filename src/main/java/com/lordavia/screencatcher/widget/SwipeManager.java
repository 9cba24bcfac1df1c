package com.lordavia.screencatcher.widget;

/**
 * Holds the one open SwipeLayout of the list, so only one item is open at a time.
 */
public class SwipeManager {

    private static final SwipeManager instance = new SwipeManager();

    private SwipeLayout current;

    private SwipeManager() {
    }

    public static SwipeManager getInstance() {
        return instance;
    }

    /**
     * True when no layout is open or the open one is this layout.
     */
    public boolean canSwipe(SwipeLayout layout) {
        return current == null || current == layout;
    }

    public void setCurrent(SwipeLayout layout) {
        current = layout;
    }

    public void clearCurrent() {
        current = null;
    }

    /**
     * Starts closing the open layout. It stays current until it reaches the closed position and
     * calls clearCurrent itself.
     */
    public void closeCurrent() {
        if (current != null) {
            current.close();
        }
    }
}
