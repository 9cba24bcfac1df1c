/*
 * Checks the two swipe layouts with synthetic touch drags and then reads where their children sit.
 * SwipeLayout is a list row whose second child is a menu, and SwipePagerLayout holds two pages. A
 * drag released just under half the menu width or the screen snaps back, while one just over it
 * snaps open. A fresh measure and layout pass then keeps the open state. size() measures and lays
 * out at an exact 80 px height, and drag() sends the touches and lets the slide finish.
 */
package com.lordavia.screencatcher.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.lordavia.screencatcher.pro.R;
import com.lordavia.screencatcher.util.DisplayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The two swipe layouts: a drag released past half the way snaps open, otherwise back. */
@RunWith(RobolectricTestRunner.class)
public class SwipeLayoutTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static void size(View view, int width) {
        // Exact specs make the width and 80 px height fixed, whatever the children ask for.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(80, MeasureSpec.EXACTLY));
        view.layout(0, 0, width, 80);
    }

    // A finger drags from x by dx and lifts; then the slide runs to its end.
    private static void drag(ViewGroup layout, int x, int dx) {
        // All six events share one down time and are 10 ms apart.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The finger moves a quarter of dx at each step and the lift repeats the last point;
            // for example, x 470 and dx -100 give 470, 445, 420, 395, 370 and 370.
            MotionEvent event = MotionEvent.obtain(t, t + i * 10, action, x + dx * Math.min(i, 4) / 4, 20, 0);
            layout.dispatchTouchEvent(event);
            event.recycle();
        }
        // Advancing the clock a second lets the slide's time run out; computeScroll then moves the
        // layout to the slide's end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        layout.computeScroll();
    }

    @Test
    public void videoRowOpensItsMenuPastHalfItsWidth() {
        SwipeLayout row = (SwipeLayout) LayoutInflater.from(context).inflate(R.layout.layout_swipe_item, null);
        size(row, 480);
        View content = row.getChildAt(0);
        // The menu's width sets the halfway point the two drags straddle.
        int width = row.getChildAt(1).getWidth();
        // 4 px short of half the menu width snaps back, and 4 px past it opens the menu, moving
        // the content left by the full menu width.
        drag(row, 470, -(width / 2 - 4));
        assertEquals(0, content.getLeft());
        drag(row, 470, -(width / 2 + 4));
        assertEquals(-width, content.getLeft());
        assertEquals(480, row.getChildAt(1).getRight()); // the menu follows
        row.requestLayout(); // e.g. a child's text changes: the menu stays open
        size(row, 480);
        assertEquals(-width, content.getLeft());
        assertEquals(480, row.getChildAt(1).getRight());
        // Dragging right by just over half the menu width closes it again.
        drag(row, 200, width / 2 + 4);
        assertEquals(0, content.getLeft());
    }

    @Test
    public void pagerShowsRightPagePastHalfTheScreen() {
        // The pager is as wide as the screen, so halfway is half the screen width.
        int screen = DisplayUtils.getScreenWidth(context);
        SwipePagerLayout pager = new SwipePagerLayout(context);
        View left = new View(context);
        View right = new View(context);
        pager.addView(left);
        pager.addView(right);
        pager.onFinishInflate(); // as inflating it from a layout would
        size(pager, screen);
        // 10 px short of half the screen keeps the left page, and 10 px past it shows the right
        // page at x 0.
        drag(pager, screen - 10, -(screen / 2 - 10));
        assertEquals(0, left.getLeft());
        drag(pager, screen - 10, -(screen / 2 + 10));
        assertEquals(0, right.getLeft());
        pager.requestLayout(); // the right page stays shown
        size(pager, screen);
        assertEquals(0, right.getLeft());
    }
}
