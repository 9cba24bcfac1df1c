package com.lordavia.screencatcher.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lordavia.screencatcher.panel.FloatingPanel;

/**
 * A draggable ball in an overlay window. A tap shows or hides the panel beside it and a long
 * press calls the OnClickLongListener.
 */
public class FloatBall {

    /**
     * True while a recording runs; the panel sets it and the ball picks the panel state from it.
     */
    public static boolean recording;

    private final Context context;
    private final WindowManager windowManager;
    private final FloatingPanel panel;
    private final ImageView ballView;
    private final WindowManager.LayoutParams ballParams = overlayParams();
    private WindowManager.LayoutParams panelParams;
    private CurvedCutLayout panelLayout;
    private boolean panelShown;
    private OnClickLongListener longClickListener;

    public interface OnClickLongListener {
        void onClickLong();
    }

    /**
     * The ball's look: a drawable resource and two size factors, which are only stored; the ball
     * keeps the drawable's own size.
     */
    public static class FloatBallStyle {
        final int icon;
        final int widthFactor;
        final int heightFactor;

        public FloatBallStyle(int icon, int widthFactor, int heightFactor) {
            this.icon = icon;
            this.widthFactor = widthFactor;
            this.heightFactor = heightFactor;
        }
    }

    public static class FloatBallBuilder {
        private final Context context;
        private FloatingPanel panel;
        private FloatBallStyle style;

        /**
         * The context (a Service) supplies the window service and the views.
         */
        public FloatBallBuilder(Context context) {
            this.context = context;
        }

        public FloatBallBuilder setPanel(FloatingPanel panel) {
            this.panel = panel;
            return this;
        }

        public FloatBallBuilder setStyle(FloatBallStyle style) {
            this.style = style;
            return this;
        }

        public FloatBall build() {
            return new FloatBall(context, panel, style);
        }
    }

    private FloatBall(Context context, FloatingPanel panel, FloatBallStyle style) {
        this.context = context;
        this.panel = panel;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        ballView = new ImageView(context);
        ballView.setImageResource(style.icon);
        ballView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (panelShown) {
                    hidePanel();
                } else if (panel.isEnabled() && panel.isActive()) {
                    showPanel();
                }
            }
        });
        ballView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onClickLong();
                }
                return true;
            }
        });
        ballView.setOnTouchListener(dragListener);
    }

    /**
     * Moves the ball with the finger. Once the finger passes the touch slop the gesture is a drag:
     * the view's press is cancelled and the rest of the gesture is consumed, so no tap follows.
     */
    private final View.OnTouchListener dragListener = new View.OnTouchListener() {
        private float downX, downY;
        private int startX, startY;
        private boolean dragging;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = ballParams.x;
                    startY = ballParams.y;
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    if (!dragging) {
                        if (Math.hypot(dx, dy) < ViewConfiguration.get(context).getScaledTouchSlop()) {
                            break;
                        }
                        dragging = true;
                        v.cancelLongPress();
                        v.setPressed(false);
                    }
                    // With right or bottom gravity the offsets count from that edge.
                    int horizontal = ballParams.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                    int vertical = ballParams.gravity & Gravity.VERTICAL_GRAVITY_MASK;
                    ballParams.x = startX + (int) (horizontal == Gravity.RIGHT ? -dx : dx);
                    ballParams.y = startY + (int) (vertical == Gravity.BOTTOM ? -dy : dy);
                    windowManager.updateViewLayout(ballView, ballParams);
                    if (panelShown) {
                        placePanel();
                        windowManager.updateViewLayout(panelLayout, panelParams);
                    }
                    break;
            }
            return dragging;
        }
    };

    public void setLayoutGravity(int gravity) {
        ballParams.gravity = gravity;
    }

    public void show() {
        windowManager.addView(ballView, ballParams);
    }

    /**
     * Removes the ball's window and the panel's, if shown.
     */
    public void dismiss() {
        hidePanel();
        windowManager.removeView(ballView);
    }

    public void setOnClickLongListener(OnClickLongListener listener) {
        longClickListener = listener;
    }

    public void onRecordingStarted() {
        if (panelLayout != null) {
            panel.showRecordingState();
        }
    }

    public void onRecordingStopped() {
        if (panelLayout != null) {
            panel.showIdleState();
        }
    }

    /**
     * A panel button was pressed: the panel is hidden.
     */
    public void onPanelButtonClicked() {
        hidePanel();
    }

    /**
     * Builds the panel on the first call and adds it as a second window beside the ball.
     */
    private void showPanel() {
        if (panelLayout == null) {
            panel.attach(this, context);
            panelLayout = new CurvedCutLayout(context);
            panel.buildPanel(panelLayout);
            panelParams = overlayParams();
            panelParams.width = panel.getWidth();
            panelParams.height = panel.getHeight();
            // The cut is on the ball's side. The full offset shows the whole panel; with offset 0
            // CurvedCutLayout clears all of it.
            boolean ballOnRight = (ballParams.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT;
            panelLayout.setOrientation(ballOnRight ? CurvedCutLayout.ORIENTATION_END : CurvedCutLayout.ORIENTATION_START);
            panelLayout.setOffset(panel.getWidth());
        }
        placePanel();
        windowManager.addView(panelLayout, panelParams);
        panelShown = true;
        if (recording) {
            panel.showRecordingState();
        } else {
            panel.showIdleState();
        }
    }

    private void hidePanel() {
        if (panelShown) {
            windowManager.removeView(panelLayout);
            panelShown = false;
        }
    }

    /**
     * Same gravity as the ball, shifted by the ball's width to lie beside it.
     */
    private void placePanel() {
        panelParams.gravity = ballParams.gravity;
        panelParams.x = ballParams.x + ballView.getWidth();
        panelParams.y = ballParams.y;
    }

    private static WindowManager.LayoutParams overlayParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // From API 26 overlays must use TYPE_APPLICATION_OVERLAY, older releases TYPE_SYSTEM_ALERT.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return params;
    }
}
