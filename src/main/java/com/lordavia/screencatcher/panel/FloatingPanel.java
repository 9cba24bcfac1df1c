package com.lordavia.screencatcher.panel;

import android.content.Context;
import android.widget.RelativeLayout;

import com.lordavia.screencatcher.widget.FloatBall;

/**
 * Content of the panel a FloatBall shows beside itself when tapped.
 */
public interface FloatingPanel {

    /**
     * Called once before buildPanel; the panel reports its button presses back to the ball.
     */
    void attach(FloatBall parent, Context context);

    /**
     * Adds the panel's views to the layout; called once, the layout is reused afterwards.
     */
    void buildPanel(RelativeLayout layout);

    /**
     * The ball shows the panel only while both isEnabled and isActive are true.
     */
    boolean isEnabled();

    boolean isActive();

    void showRecordingState();

    void showIdleState();

    /**
     * Panel width in pixels, valid after attach.
     */
    int getWidth();

    /**
     * Panel height in pixels, valid after attach.
     */
    int getHeight();
}
