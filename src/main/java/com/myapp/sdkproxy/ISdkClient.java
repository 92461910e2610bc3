/*
 * Declares what a channel client does for SdkFacade: lifecycle forwarding, banner, interstitial
 * and reward-video ads, payment and subscriptions, exit and a few app queries. It also owns three
 * process-wide listener lists, one per ad kind, that the static add methods append to.
 * Implementations read these lists when wrapping the listener of a load call, as SdkClient does.
 */
package com.myapp.sdkproxy;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A channel client: SdkFacade hands ads, payment, login and exit to it. The listeners added through
 * the static methods receive every event of their ad kind, besides the listener of the load call.
 */
public interface ISdkClient {

    /**
     * Interface fields are implicitly public static final. Copy-on-write lists let listeners be
     * added while another thread iterates over them or copies them.
     */
    List<OnAdListener> BANNER_AD_LISTENERS = new CopyOnWriteArrayList<>();
    List<OnAdListener> INTERSTITIAL_AD_LISTENERS = new CopyOnWriteArrayList<>();
    List<OnAdListener> REWARD_VIDEO_AD_LISTENERS = new CopyOnWriteArrayList<>();

    /**
     * The activity argument is ignored, and there is no duplicate check. A listener added twice
     * receives each event twice.
     */
    static void addBannerAdListener(Activity activity, OnAdListener listener) {
        BANNER_AD_LISTENERS.add(listener);
    }

    static void addInterstitialAdListener(Activity activity, OnAdListener listener) {
        INTERSTITIAL_AD_LISTENERS.add(listener);
    }

    static void addRewardVideoAdListener(Activity activity, OnAdListener listener) {
        REWARD_VIDEO_AD_LISTENERS.add(listener);
    }

    void init(Activity activity);

    void onCreate(Activity activity);

    void onStart();

    void onRestart();

    void onResume(Activity activity);

    void onActive(Activity activity);

    void onPause(Activity activity);

    void onStop();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void logEvent(String eventName, String eventValue);

    void loadBannerAd(Activity activity, AdPosition position, OnAdListener listener);

    void showBannerAd(Activity activity);

    void showBannerAd(Activity activity, AdPosition position);

    void hideBannerAd(Activity activity);

    void destroyBannerAd(Activity activity);

    boolean isBannerAdLoaded(Activity activity);

    void loadInterstitialAd(Activity activity, OnAdListener listener);

    boolean isInterstitialAdLoaded(Activity activity);

    void showInterstitialAd(Activity activity);

    void destroyInterstitialAd(Activity activity);

    void loadRewardVideoAd(Activity activity, OnAdListener listener);

    boolean isRewardVideoAdLoaded(Activity activity);

    void showRewardVideoAd(Activity activity);

    void destroyRewardVideoAd(Activity activity);

    void showFloatAd(Activity activity, int entry);

    void hideFloatAd(Activity activity);

    /**
     * Pay and subscription methods report their outcome through the listener rather than by a
     * return value.
     */
    void pay(Activity activity, String payId, PayOrder order, OnPayListener listener);

    void check_pay(Activity activity, String payId, PayOrder order, OnPayListener listener);

    void subscribe(Activity activity, String payId, PayOrder order, OnPayListener listener);

    void unsubscribe(Activity activity, String payId, String orderId, OnPayListener listener);

    void check_subscribe(Activity activity, String feeCode, String reason, OnPayListener listener);

    /**
     * Returns the pay point to display. SdkClient returns its argument unchanged.
     */
    PayPoint getLocalizedPayPoint(PayPoint payPoint);

    void onExit(Activity activity, OnExitListener listener);

    void onMoreGame(Activity activity);

    boolean isMusicEnable(Activity activity);

    void startFromGameCenter(Activity activity);

    boolean isStartFromGameCenter();
}
