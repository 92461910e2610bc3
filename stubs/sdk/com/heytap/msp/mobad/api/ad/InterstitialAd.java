/* Stand-in for the vendor ad SDK's interstitial: a blue full-screen placeholder. */
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;

import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;

public class InterstitialAd extends StubAd {
    private IInterstitialAdListener listener;

    public InterstitialAd(Activity activity, String posId) {
        super(activity, posId);
    }

    public void setAdListener(IInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void showAd() {
        showFullScreen(0xFF1565C0);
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
        listener.onAdClose();
    }
}
