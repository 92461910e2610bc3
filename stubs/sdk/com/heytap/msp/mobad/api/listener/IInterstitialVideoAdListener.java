/* Stand-in for the vendor ad SDK: the video interstitial's callbacks. */
package com.heytap.msp.mobad.api.listener;

public interface IInterstitialVideoAdListener {
    void onAdReady();

    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onAdFailed(String msg);

    void onAdFailed(int code, String msg);

    void onVideoPlayComplete();
}
