/* Stand-in for the vendor ad SDK's banner: an orange placeholder view with the word AD. */
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.heytap.msp.mobad.api.listener.IBannerAdListener;

public class BannerAd extends StubAd {
    private IBannerAdListener listener;
    private TextView view;

    public BannerAd(Activity activity, String posId) {
        super(activity, posId);
    }

    public void setAdListener(IBannerAdListener listener) {
        this.listener = listener;
    }

    public View getAdView() {
        if (view == null) {
            float density = context.getResources().getDisplayMetrics().density;
            view = placeholder(context, 0xFFEF6C00);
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
