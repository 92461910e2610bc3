/* Stand-in for the vendor ad SDK's video interstitial: a purple full-screen placeholder. */
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;

import com.heytap.msp.mobad.api.listener.IInterstitialVideoAdListener;

public class InterstitialVideoAd extends StubAd {
    private final IInterstitialVideoAdListener listener;

    public InterstitialVideoAd(Activity activity, String posId, IInterstitialVideoAdListener listener) {
        super(activity, posId);
        this.listener = listener;
    }

    public void showAd() {
        showFullScreen(0xFF6A1B9A);
    }

    @Override
    void onReady() {
        listener.onAdReady();
    }

    @Override
    void onFailed(int code, String msg) {
        listener.onAdFailed(code, msg);
        listener.onAdFailed(msg);
    }

    @Override
    void onShown() {
        listener.onAdShow();
    }

    @Override
    void onClicked() {
        listener.onAdClick();
    }

    @Override
    void onDismissed(long shownMillis) {
        listener.onVideoPlayComplete();
        listener.onAdClose();
    }
}
