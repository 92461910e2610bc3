/* Stand-in for the vendor ad SDK's reward video: a green full-screen placeholder. */
package com.heytap.msp.mobad.api.ad;

import android.content.Context;

import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;

public class RewardVideoAd extends StubAd {
    private final IRewardVideoAdListener listener;

    public RewardVideoAd(Context context, String posId, IRewardVideoAdListener listener) {
        super(context, posId);
        this.listener = listener;
    }

    public void loadAd(RewardVideoAdParams params) {
        loadAd();
    }

    public void showAd() {
        showFullScreen(0xFF2E7D32);
    }

    @Override
    void onReady() {
        listener.onAdSuccess();
    }

    @Override
    void onFailed(int code, String msg) {
        listener.onAdFailed(code, msg);
        listener.onAdFailed(msg);
    }

    @Override
    void onShown() {
        listener.onVideoPlayStart();
    }

    @Override
    void onClicked() {
        listener.onAdClick(0L);
    }

    @Override
    void onDismissed(long shownMillis) {
        listener.onVideoPlayComplete();
        listener.onReward();
        listener.onVideoPlayClose(shownMillis);
    }
}
