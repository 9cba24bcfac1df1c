/*
 * A themed dialog that inflates a fixed layout with a title, a star image and two buttons, and
 * sends both buttons' clicks to one handler. Callers set the title, then use setOkButton or
 * setCancelButton to label a button, show it and attach a listener, and then show the dialog.
 */
package com.lordavia.screencatcher.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.screencatcher.pro.R;

/**
 * 默认对话框，启用者可自定义参数去调整对话框的内容
 */

public class DefaultDialog extends Dialog implements View.OnClickListener {
    private TextView titleView;
    private Button okButton;
    private Button cancelButton;
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;
    private ImageView starView;

    public DefaultDialog(Context context) {
        this(context, R.style.default_dialog);
    }

    public DefaultDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_default_layout);
        titleView = (TextView) this.findViewById(R.id.tvTitle);
        okButton = (Button) this.findViewById(R.id.butOK);
        cancelButton = (Button) this.findViewById(R.id.butCancel);
        starView = (ImageView) this.findViewById(R.id.dlgIvFiveStar);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * 显示五星图标
     */
    public void showStar() {
        starView.setVisibility(View.VISIBLE);
    }

    /**
     * 设置正面按钮的内容
     */
    public void setOkButton(int resid, View.OnClickListener listener) {
        okButton.setText(resid);
        okButton.setVisibility(View.VISIBLE);
        // A later call replaces the listener; with null, the button only dismisses the dialog.
        okListener = listener;
    }

    /**
     * 设置取消按钮的内容
     */
    public void setCancelButton(int resid, View.OnClickListener listener) {
        cancelButton.setText(resid);
        cancelButton.setVisibility(View.VISIBLE);
        cancelListener = listener;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed before the caller's listener runs, and the listener receives the
        // clicked button as its view.
        if (view.getId() == R.id.butOK) {
            dismiss();
            if (okListener != null) {
                okListener.onClick(view);
            }
        } else if (view.getId() == R.id.butCancel) {
            dismiss();
            if (cancelListener != null) {
                cancelListener.onClick(view);
            }
        }
    }
}
