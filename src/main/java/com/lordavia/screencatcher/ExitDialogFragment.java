/*
 * Bottom-sheet exit dialog with two layouts chosen once in onCreateView. While the app is unrated
 * and the channel check returns false, it offers a rate button beside an exit button and hides the
 * ad area. Otherwise it shows a single exit button and a banner ad in place of the rate prompt.
 * onStart then pins the window to the bottom at full width, and getTheme supplies the dialog
 * style.
 */
package com.lordavia.screencatcher;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lordavia.ad.api.AdViewFactory;
import com.lordavia.ad.api.analytics.AnalyticsTracker;
import com.lordavia.common.store.StoreHelper;
import com.lordavia.screencatcher.pro.R;
import com.lordavia.screencatcher.services.BannerAdManager;

public class ExitDialogFragment extends DialogFragment {
    LinearLayout adsContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_bottom_exit, container, false);
        Button sureButton = (Button) view.findViewById(R.id.btn_sure);
        Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        adsContainer = (LinearLayout) view.findViewById(R.id.lvAds);
        // Reads the same PREF_FILE rated flag that BaseActivity checks before prompting.
        boolean isRated = getActivity().getSharedPreferences(PrefsNames.PREF_FILE, Context.MODE_PRIVATE).getBoolean(PrefsNames.KEY_RATE_DONE, false);
        if (!isRated && !MyApplication.isXiaomiChannel()) {//显示评论提示
            sureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rating dismisses the dialog but leaves the activity running; only the exit
                    // buttons finish it.
                    StoreHelper.rateApp(getActivity());
                    AnalyticsTracker.getInstance().trackEvent("点击", "去评论-退出", "");
                    dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    getActivity().finish();
                }
            });
            adsContainer.setVisibility(View.GONE);
        } else {
            sureButton.setVisibility(View.GONE);
            cancelButton.setText(R.string.sure_exit_app);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    getActivity().finish();
                }
            });
            view.findViewById(R.id.rate_prompt_layout).setVisibility(View.GONE);

            // Reuses the splash placement, with default view options.
            View adView = BannerAdManager.getInstance().createView(BannerAdManager.placementSplash, new AdViewFactory.ViewOptions() {

            });
            // createView may return null. The container is only made visible when an ad view
            // exists.
            if (adView != null) {
                adsContainer.setVisibility(View.VISIBLE);
                adsContainer.addView(adView);
            }
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // The window exists only once the dialog has been created, which is why sizing is done
        // here rather than in onCreateView; getDialog is null when the fragment is not shown as a
        // dialog.
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public int getTheme() {
        // Style applied to the dialog this fragment creates.
        return R.style.ActionSheetDialogStyle;
    }

}
