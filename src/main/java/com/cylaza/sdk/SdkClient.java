/*
 * Implements ISdkClient by delegating lifecycle, ad, pay and app calls to the static helpers App,
 * Ads and Pay. Lifecycle calls reach the helpers in that order. Each ad load wraps the caller's
 * listener in AdListeners together with the shared ISdkClient list for that ad kind, so listeners
 * added globally see every event. Subscription calls fail at once through the listener, and
 * several callbacks are empty so the facade can call them without effect. SdkEnvironment can
 * create this class by reflection through its implicit public no-argument constructor.
 */
package com.cylaza.sdk;

import android.app.Activity;
import android.content.Intent;

import com.myapp.sdkproxy.AdPosition;
import com.myapp.sdkproxy.ISdkClient;
import com.myapp.sdkproxy.OnAdListener;
import com.myapp.sdkproxy.OnExitListener;
import com.myapp.sdkproxy.OnPayListener;
import com.myapp.sdkproxy.PayOrder;
import com.myapp.sdkproxy.PayPoint;

import java.util.List;

/** The channel client named by the settings key client: it forwards to App, Ads and Pay. */
public class SdkClient implements ISdkClient
{
	@Override
	public void init(Activity activity)
	{
		// Every forwarded lifecycle call, down to onDestroy, uses the same App, Ads, Pay order.
		App.init(activity);
		Ads.init(activity);
		Pay.init(activity);
	}

	@Override
	public void onCreate(Activity activity)
	{
		App.onCreate(activity);
		Ads.onCreate(activity);
		Pay.onCreate(activity);
	}

	@Override
	public void onResume(Activity activity)
	{
		App.onResume(activity);
		Ads.onResume(activity);
		Pay.onResume(activity);
	}

	@Override
	public void onPause(Activity activity)
	{
		App.onPause(activity);
		Ads.onPause(activity);
		Pay.onPause(activity);
	}

	@Override
	public void onDestroy()
	{
		App.onDestroy();
		Ads.onDestroy();
		Pay.onDestroy();
	}

	@Override
	public void onStart() {}

	@Override
	public void onRestart() {}

	@Override
	public void onActive(Activity activity) {}

	@Override
	public void onStop() {}

	@Override
	public void onNewIntent(Intent intent) {}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	@Override
	public void logEvent(String eventName, String eventValue) {}

	@Override
	public void loadBannerAd(Activity activity, AdPosition position, OnAdListener listener)
	{
		// Each load builds a new AdListeners. The caller's listener gets each event first, then
		// every listener in BANNER_AD_LISTENERS at the moment of that event, so listeners added
		// after loading still receive later events.
		Ads.loadBannerAd(activity, position, new AdListeners(listener, BANNER_AD_LISTENERS));
	}

	@Override
	public void showBannerAd(Activity activity)
	{
		Ads.showBannerAd(activity);
	}

	@Override
	public void showBannerAd(Activity activity, AdPosition position)
	{
		Ads.showBannerAd(activity, position);
	}

	@Override
	public void hideBannerAd(Activity activity)
	{
		Ads.hideBannerAd(activity);
	}

	@Override
	public void destroyBannerAd(Activity activity)
	{
		Ads.destroyBannerAd(activity);
	}

	@Override
	public boolean isBannerAdLoaded(Activity activity)
	{
		return Ads.isBannerAdLoaded(activity);
	}

	@Override
	public void loadInterstitialAd(Activity activity, OnAdListener listener)
	{
		// Same wrapping as for banner loads, using the interstitial list.
		Ads.loadInterstitialAd(activity, new AdListeners(listener, INTERSTITIAL_AD_LISTENERS));
	}

	@Override
	public boolean isInterstitialAdLoaded(Activity activity)
	{
		return Ads.isInterstitialAdLoaded(activity);
	}

	@Override
	public void showInterstitialAd(Activity activity)
	{
		Ads.showInterstitialAd(activity);
	}

	@Override
	public void destroyInterstitialAd(Activity activity)
	{
		Ads.destroyInterstitialAd(activity);
	}

	@Override
	public void loadRewardVideoAd(Activity activity, OnAdListener listener)
	{
		// Same wrapping as for banner loads, using the reward-video list.
		Ads.loadRewardVideoAd(activity, new AdListeners(listener, REWARD_VIDEO_AD_LISTENERS));
	}

	@Override
	public boolean isRewardVideoAdLoaded(Activity activity)
	{
		return Ads.isRewardVideoAdLoaded(activity);
	}

	@Override
	public void showRewardVideoAd(Activity activity)
	{
		Ads.showRewardVideoAd(activity);
	}

	@Override
	public void destroyRewardVideoAd(Activity activity)
	{
		Ads.destroyRewardVideoAd(activity);
	}

	@Override
	public void showFloatAd(Activity activity, int entry) {}

	@Override
	public void hideFloatAd(Activity activity) {}

	@Override
	public void pay(Activity activity, String payId, PayOrder order, OnPayListener listener)
	{
		Pay.pay(activity, payId, order, listener);
	}

	@Override
	public void check_pay(Activity activity, String payId, PayOrder order, OnPayListener listener)
	{
		Pay.check_pay(activity, payId, order, listener);
	}

	@Override
	public void subscribe(Activity activity, String payId, PayOrder order, OnPayListener listener)
	{
		// The three subscription methods report failure synchronously with code -1 and a fixed
		// message, and never reach Pay.
		listener.onPayFailure(-1, "暂未开通");
	}

	@Override
	public void unsubscribe(Activity activity, String payId, String orderId, OnPayListener listener)
	{
		listener.onPayFailure(-1, "暂未开通");
	}

	@Override
	public void check_subscribe(Activity activity, String feeCode, String reason, OnPayListener listener)
	{
		listener.onPayFailure(-1, "暂未开通");
	}

	@Override
	public PayPoint getLocalizedPayPoint(PayPoint payPoint)
	{
		// Returns the same instance, with no localisation applied.
		return payPoint;
	}

	@Override
	public void onExit(Activity activity, OnExitListener listener)
	{
		App.onExit(activity, listener);
	}

	@Override
	public void onMoreGame(Activity activity)
	{
		App.onMoreGame(activity);
	}

	@Override
	public boolean isMusicEnable(Activity activity)
	{
		return App.isMusicEnable(activity);
	}

	@Override
	public void startFromGameCenter(Activity activity) {}

	@Override
	public boolean isStartFromGameCenter()
	{
		// Constant false, in line with startFromGameCenter doing nothing.
		return false;
	}

	/** Hands each event to the listener of the load call and to the listeners added for that ad kind. */
	private static class AdListeners implements OnAdListener
	{
		/**
		 * The listener passed to the load call. It may be null, and then only the added listeners
		 * are notified.
		 */
		private final OnAdListener first;
		/**
		 * The shared CopyOnWriteArrayList from ISdkClient, kept by reference, so listeners added
		 * later are seen.
		 */
		private final List<OnAdListener> added;

		AdListeners(OnAdListener first, List<OnAdListener> added)
		{
			this.first = first;
			this.added = added;
		}

		private Iterable<OnAdListener> all()
		{
			// Copies the list on every event and puts first at index 0. With first F and added
			// listeners A and B, the order is F, A, B.
			List<OnAdListener> all = new java.util.ArrayList<>(added);
			if (first != null) all.add(0, first);
			return all;
		}

		@Override
		public void onAdClosed() { for (OnAdListener l : all()) l.onAdClosed(); }

		@Override
		public void onAdCompleted() { for (OnAdListener l : all()) l.onAdCompleted(); }

		@Override
		public void onAdFailed(String msg) { for (OnAdListener l : all()) l.onAdFailed(msg); }

		@Override
		public void onAdLeavingApplication() { for (OnAdListener l : all()) l.onAdLeavingApplication(); }

		@Override
		public void onAdLoaded() { for (OnAdListener l : all()) l.onAdLoaded(); }

		@Override
		public void onAdOpened() { for (OnAdListener l : all()) l.onAdOpened(); }

		@Override
		public void onAdOpening() { for (OnAdListener l : all()) l.onAdOpening(); }

		@Override
		public void onAdRewarded(String s, float v) { for (OnAdListener l : all()) l.onAdRewarded(s, v); }

		@Override
		public void onAdStarted() { for (OnAdListener l : all()) l.onAdStarted(); }
	}
}
