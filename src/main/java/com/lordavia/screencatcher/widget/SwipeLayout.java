/*
 * A row whose content child can be dragged left with ViewDragHelper to uncover a menu child placed
 * to its right. Both children are clamped so the menu slides between hidden and fully shown, and
 * moving either one shifts the other by the same amount so the two stay joined. Releasing a drag,
 * or calling open or close, settles the content at 0 or -backWidth through computeScroll. Reaching
 * either end updates state, notifies the listener and updates the shared SwipeManager. Touch
 * handling first asks SwipeManager whether this layout may swipe.
 */
package com.lordavia.screencatcher.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑布局：第一个子View为内容，第二个子View为从右侧滑出的菜单
 *
 */
public class SwipeLayout extends FrameLayout {

    private ViewDragHelper dragHelper;
    private float downX;
    private float downY;
    private View frontView;
    private View backView;
    private int backHeight;
    private int backWidth;
    private int frontWidth;

    private SwipeStateListener swipeListener;

    public interface SwipeStateListener {
        void onOpen(Object tag);

        void onClose(Object tag);
    }

    /**
     * 开关状态
     */
    enum SwipeState {
        Open, Close
    }

    // 默认为关闭
    private SwipeState state = SwipeState.Close;


    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDragHelper();
    }


    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragHelper();
    }

    public SwipeLayout(Context context) {
        super(context);
        initDragHelper();
    }

    private void initDragHelper() {
        dragHelper = ViewDragHelper.create(this, dragCallback);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first child is the content and the second is the menu; both are read once after
        // inflation.
        frontView = getChildAt(0);
        backView = getChildAt(1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The measured sizes are cached here for onLayout and for the clamps and release threshold
        // in the drag callback.
        backHeight = backView.getMeasuredHeight();
        backWidth = backView.getMeasuredWidth();
        frontWidth = frontView.getMeasuredWidth();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The content keeps its current left, so a layout pass leaves an open menu open. The menu
        // sits just right of the content, off the visible area while closed. Example: frontWidth
        // 1080 and backWidth 240 put the menu at 1080..1320.
        frontView.layout(frontView.getLeft(), 0, frontView.getLeft() + frontWidth, backHeight);
        backView.layout(frontView.getRight(), 0, frontView.getRight() + backWidth, backHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When SwipeManager.canSwipe rejects this layout, closeCurrent is called and returning
        // true takes the gesture away from the children.
        boolean result = dragHelper.shouldInterceptTouchEvent(ev);

        if (!SwipeManager.getInstance().canSwipe(this)) {
            SwipeManager.getInstance().closeCurrent();
            result = true;
        }

        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A rejected layout still consumes the gesture by returning true, but never passes it to
        // the drag helper, so it cannot move.
        if (!SwipeManager.getInstance().canSwipe(this)) {
            //当前整个控件不是管理器的关注点，那么就直接去掉触摸事件，不做任何处理
            requestDisallowInterceptTouchEvent(true);//不要拦截我的触摸事件
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The delta is measured from the previous event because downX and downY are
                    // reset on every move. A mostly horizontal step makes parents stop
                    // intercepting the gesture.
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
        }


        return true;
    }

    private ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == frontView || child == backView;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return backWidth;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // The content's left is held in [-backWidth, 0] and the menu's left in [frontWidth -
            // backWidth, frontWidth]. With frontWidth 1080 and backWidth 240, the menu moves
            // between 840 and 1080.
            if (child == frontView) {
                if (left > 0) {
                    left = 0;
                }
                if (left < -backWidth) {
                    left = -backWidth;
                }
            } else if (child == backView) {
                if (left > frontWidth) {
                    left = frontWidth;
                }
                if (left < (frontWidth - backWidth)) {
                    left = frontWidth - backWidth;
                }
            }


            return left;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);

            // Shifting the sibling by the same dx keeps the menu's left edge on the content's
            // right edge.
            if (changedView == frontView) {
                backView.layout(backView.getLeft() + dx, backView.getTop() + dy,
                        backView.getRight() + dx, backView.getBottom() + dy);
            } else if (backView == changedView) {
                frontView.layout(frontView.getLeft() + dx, frontView.getTop() + dy,
                        frontView.getRight() + dx, frontView.getBottom() + dy);
            }

            //触发监听
            if (frontView.getLeft() == 0 && state != SwipeState.Close) {
                state = SwipeState.Close;
                if (swipeListener != null) {
                    swipeListener.onClose(getTag());
                }

                SwipeManager.getInstance().clearCurrent();
            } else if (frontView.getLeft() == -backWidth && state != SwipeState.Open) {
                state = SwipeState.Open;
                if (swipeListener != null) {
                    swipeListener.onOpen(getTag());
                }

                SwipeManager.getInstance().setCurrent(SwipeLayout.this);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            // The threshold is half the menu width. Example: with backWidth 240 it is -120, so a
            // release at -150 opens and a release at -100 closes.
            if (frontView.getLeft() < -backWidth / 2) {
                open();
            } else {
                close();
            }
        }


    };

    /**
     * 打开
     */
    public void open() {
        // Only the content is animated; the menu follows through onViewPositionChanged on each
        // settle frame driven by computeScroll.
        dragHelper.smoothSlideViewTo(frontView, -backWidth, frontView.getTop());
        ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
    }

    /**
     * 关闭
     */
    public void close() {
        dragHelper.smoothSlideViewTo(frontView, 0, frontView.getTop());
        ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
    }

    @Override
    public void computeScroll() {
        // continueSettling advances the slide one step and returns true while it is still moving,
        // so each step posts the next frame.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
        }
    }


    /**
     * 设置侧滑开关监听
     *
     * @param listener
     */
    public void setOnSwipeStateChangeListener(SwipeStateListener listener) {
        this.swipeListener = listener;
    }
}
