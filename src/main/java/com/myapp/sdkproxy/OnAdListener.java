/*
 * Callbacks an ad delivers over its life, from loading through display, reward and closing.
 * SdkClient fans each one out to several listeners.
 */
package com.myapp.sdkproxy;

public interface OnAdListener {
    void onAdClosed();

    void onAdCompleted();

    void onAdFailed(String msg);

    void onAdLeavingApplication();

    void onAdLoaded();

    void onAdOpened();

    void onAdOpening();

    void onAdRewarded(String s, float v);

    void onAdStarted();
}
