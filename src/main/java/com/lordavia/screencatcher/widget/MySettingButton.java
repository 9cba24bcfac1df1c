package com.lordavia.screencatcher.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lordavia.screencatcher.util.DisplayUtils;

/**
 * On/off switch of the settings screen: "ON" on green when open, "OFF" on grey when closed. A tap
 * flips the state and reports it; a disabled button gets no taps.
 */
public class MySettingButton extends TextView {

    public enum ToggleState {
        Open, Close
    }

    public interface OnToggleStateChangeListener {
        void onStateChanged(ToggleState state);
    }

    private ToggleState state = ToggleState.Close;
    private OnToggleStateChangeListener listener;

    public MySettingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = DisplayUtils.dpToPx(context, 6);
        setPadding(2 * pad, pad, 2 * pad, pad);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setToggleState(state == ToggleState.Open ? ToggleState.Close : ToggleState.Open);
                if (listener != null) {
                    listener.onStateChanged(state);
                }
            }
        });
        showState();
    }

    /**
     * Sets and shows the state without calling the listener.
     */
    public void setToggleState(ToggleState state) {
        this.state = state;
        showState();
    }

    public void setOnToggleStateChangeListener(OnToggleStateChangeListener listener) {
        this.listener = listener;
    }

    private void showState() {
        boolean open = state == ToggleState.Open;
        setText(open ? "ON" : "OFF");
        setBackgroundColor(open ? 0xFF4CAF50 : Color.GRAY);
    }
}
