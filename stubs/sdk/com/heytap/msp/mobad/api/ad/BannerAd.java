/*
 * Stand-in for the vendor ad SDK's banner: an orange placeholder view with the word AD, and a dark
 * close control with a "×" in its top right corner. A tap on the close control closes the banner;
 * a tap on the rest of it is a click.
 */
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.heytap.msp.mobad.api.listener.IBannerAdListener;

public class BannerAd extends StubAd {
    private IBannerAdListener listener;
    private FrameLayout view;

    public BannerAd(Activity activity, String posId) {
        super(activity, posId);
    }

    public void setAdListener(IBannerAdListener listener) {
        this.listener = listener;
    }

    public View getAdView() {
        if (view == null) {
            float density = context.getResources().getDisplayMetrics().density;
            view = new FrameLayout(context);
            view.addView(placeholder(context, 0xFFEF6C00), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * density)));
            TextView close = placeholder(context, 0xFF424242);
            close.setText("×");
            close.setTextSize(16);
            close.setOnClickListener(v -> listener.onAdClose());
            view.addView(close, new FrameLayout.LayoutParams((int) (24 * density), (int) (24 * density),
                    Gravity.TOP | Gravity.END));
            view.setLayoutParams(new ViewGroup.LayoutParams((int) (320 * density), (int) (50 * density)));
            view.setMinimumWidth((int) (320 * density));
            view.setMinimumHeight((int) (50 * density));
            view.setOnClickListener(v -> listener.onAdClick());
        }
        return view;
    }

    @Override
    void onReady() {
        listener.onAdReady();
        listener.onAdShow();
    }

    @Override
    void onFailed(int code, String msg) {
        listener.onAdFailed(code, msg);
        listener.onAdFailed(msg);
    }
}
