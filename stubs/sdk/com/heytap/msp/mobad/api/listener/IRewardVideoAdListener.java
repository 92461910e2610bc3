/* Stand-in for the vendor ad SDK: the reward video's callbacks. */
package com.heytap.msp.mobad.api.listener;

public interface IRewardVideoAdListener {
    void onAdSuccess();

    void onAdFailed(String msg);

    void onAdFailed(int code, String msg);

    void onAdClick(long clickCode);

    void onVideoPlayStart();

    void onVideoPlayComplete();

    void onVideoPlayError(String msg);

    void onVideoPlayClose(long playTime);

    void onReward(Object... args);

    void onLandingPageOpen();

    void onLandingPageClose();
}
