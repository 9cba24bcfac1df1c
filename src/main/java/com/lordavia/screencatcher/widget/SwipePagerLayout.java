/*
 * Two side-by-side pages, both as wide as the first child, that the user drags horizontally with
 * ViewDragHelper to show either the left page or the right page. Dragging either page shifts the
 * other by the same amount. The clamps use the screen width rather than this view's width, and a
 * release settles on whichever page is past half the screen. When the left page reaches 0, or the
 * right page's right edge meets the screen's right edge, state changes and the listener receives
 * the view's tag.
 */
package com.lordavia.screencatcher.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lordavia.screencatcher.MyApplication;
import com.lordavia.screencatcher.util.DisplayUtils;

public class SwipePagerLayout extends FrameLayout {

    private int pageHeight;  // 页面的高度
    private int pageWidth;   // 页面宽度
    private View leftView;   // 左面首先显示的View
    private View rightView;  // 右面后显示的View
    private float downX;     // 按下的x位置
    private float downY;     // 按下的y位置

    private SwipePagerChangeListener pageChangeListener;
    private int screenWidth;

    public interface SwipePagerChangeListener {
        /**
         * 右面的页面全部显示出来后
         *
         * @param tag
         */
        void onRightShown(Object tag);

        /**
         * 左面的页面全部显示出来后
         *
         * @param tag
         */
        void onLeftShown(Object tag);
    }

    /**
     * 页面状态
     */
    enum SwipePagerState {
        Left, Mid, Right
    }

    // 默认显示左面页面
    private SwipePagerState state = SwipePagerState.Left;
    private ViewDragHelper dragHelper;

    public SwipePagerLayout(Context context) {
        this(context, null);
    }

    public SwipePagerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipePagerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDragHelper();
    }

    private void initDragHelper() {
        dragHelper = ViewDragHelper.create(this, dragCallback);
        // The screen width is read once here; the clamps, the release threshold and the right
        // page's end position all depend on it.
        screenWidth = DisplayUtils.getScreenWidth(MyApplication.getAppContext());
    }

    public SwipePagerState getSwipePagerState() {
        return state;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftView = getChildAt(0);
        rightView = getChildAt(1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both pages use the left child's measured size, so the right page is laid out exactly as
        // wide as the left one.
        pageHeight = leftView.getMeasuredHeight();
        pageWidth = leftView.getMeasuredWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The left page keeps its current left, so a layout pass leaves the shown page in place.
        leftView.layout(leftView.getLeft(), 0, leftView.getLeft() + pageWidth, pageHeight);
        rightView.layout(leftView.getRight(), 0, leftView.getRight() + pageWidth, pageHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The step since the previous event decides the direction, because downX and downY
                // are reset on every move. A mostly horizontal step stops parents from
                // intercepting the rest of the gesture.
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;

                if (Math.abs(dx) > Math.abs(dy)) {
                    //if sliding and swiping horizontally, no more intercept events
                    requestDisallowInterceptTouchEvent(true);
                }

                downX = event.getX();
                downY = event.getY();
                break;
        }

        dragHelper.processTouchEvent(event);

        // Returning true keeps every later event of the gesture coming to this view, even when no
        // page has been captured.
        return true;
    }

    private ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == leftView || child == rightView;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // 做为拖动的范围
            return pageWidth - screenWidth / 2;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (child == leftView) {
                if (left > 0) {
                    left = 0;
                }
                // With pageWidth 900 and screenWidth 1080, the left page's left stays in [-720, 0]
                // and the right page's left stays in [180, 900], so the right page can end no
                // further left than the screen's right edge.
                if (left < screenWidth - pageWidth * 2) {
                    left = screenWidth - pageWidth * 2;
                }
            } else if (child == rightView) {
                if (left > pageWidth) {
                    left = pageWidth;
                }
                if (left < screenWidth - pageWidth) {
                    left = screenWidth - pageWidth;
                }
            }


            return left;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);

            // Moving the sibling by the same dx keeps the right page's left edge on the left
            // page's right edge.
            if (changedView == leftView) {
                rightView.layout(rightView.getLeft() + dx, rightView.getTop() + dy,
                        rightView.getRight() + dx, rightView.getBottom() + dy);
            } else if (rightView == changedView) {
                leftView.layout(leftView.getLeft() + dx, leftView.getTop() + dy,
                        leftView.getRight() + dx, leftView.getBottom() + dy);
            }

            //触发监听
            if (leftView.getLeft() == 0 && state != SwipePagerState.Left) {
                state = SwipePagerState.Left;
                if (pageChangeListener != null) {
                    pageChangeListener.onLeftShown(getTag());
                }
            } else if (rightView.getRight() == screenWidth && state != SwipePagerState.Right) {
                state = SwipePagerState.Right;
                if (pageChangeListener != null) {
                    pageChangeListener.onRightShown(getTag());
                }
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);

            // Example: on a 1080-wide screen with pageWidth 900, the left page's right must be
            // under 540, so its left must be under -360, for the release to show the right page.
            if (leftView.getRight() < screenWidth / 2) {
                showRightPage();
            } else {
                showLeftPage();
            }
        }


    };


    /**
     * 显示右面页面
     */
    public void showRightPage() {
        // The right page is animated, and the left page follows through onViewPositionChanged on
        // each frame that computeScroll drives.
        dragHelper.smoothSlideViewTo(rightView, screenWidth - pageWidth, rightView.getTop());
        ViewCompat.postInvalidateOnAnimation(SwipePagerLayout.this);
    }

    /**
     * 显示左面页面
     */
    public void showLeftPage() {
        dragHelper.smoothSlideViewTo(leftView, 0, leftView.getTop());
        ViewCompat.postInvalidateOnAnimation(SwipePagerLayout.this);
    }

    @Override
    public void computeScroll() {
        // Each settling step posts another frame while continueSettling reports that the slide has
        // not finished.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(SwipePagerLayout.this);
        }
    }


    /**
     * 设置页面切换监听
     *
     * @param listener
     */
    public void setOnSwipePagerChangeListener(SwipePagerChangeListener listener) {
        this.pageChangeListener = listener;
    }
}
